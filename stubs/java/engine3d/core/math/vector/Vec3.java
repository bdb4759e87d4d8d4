/*
 * Stand-in for the 3D engine's vector (engine3d.core, a fork of Rajawali that no registry
 * serves): Rajawali's Vector3 under the fork's name, so every operation (rotateX, rotateBy,
 * Axis, ...) is Rajawali's real maths.
 */
package engine3d.core.math.vector;

import org.rajawali3d.math.vector.Vector3;

public class Vec3 extends Vector3 {

    public Vec3(double x, double y, double z) {
        super(x, y, z);
    }
}
