/*
 * Stand-in for the 3D engine's picking callback (engine3d.core, a fork of Rajawali that no
 * registry serves): told which scene node a touch hit, or that none was hit.
 */
package engine3d.core.util;

import androidx.annotation.NonNull;

import engine3d.core.SceneNode;

public interface PickListener {

    void onNodePicked(@NonNull SceneNode node);

    void onNothingPicked();
}
