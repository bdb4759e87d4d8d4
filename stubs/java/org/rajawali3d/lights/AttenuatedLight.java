/*
 * Stand-in for the fifth light type of the Rajawali fork the app was built with; stock Rajawali
 * 1.1.970 has only directional, point and spot lights. This is a stock point light whose linear
 * attenuation term is the given value. Stock lights have no per-light specular switch, so
 * enableSpecular changes nothing here: the material decides about specular light.
 */
package org.rajawali3d.lights;

public class AttenuatedLight extends PointLight {

    public AttenuatedLight(float attenuation, boolean enableSpecular) {
        super();
        float[] stock = getAttenuation();
        setAttenuation(stock[0], stock[1], attenuation, stock[3]);
    }
}
