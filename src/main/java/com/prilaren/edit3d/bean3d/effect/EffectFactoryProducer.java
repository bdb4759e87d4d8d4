/*
 * Creates effect factories, either by reflection from an effect name or, on the deprecated path,
 * from an integer constant; both paths return null when no factory can be made.
 */
package com.prilaren.edit3d.bean3d.effect;

public class EffectFactoryProducer {

    private static final String TAG = "EffectFactory";


    public static final int BLOOM_EFFECT = 1;
    public static final int HUE_EFFECT = 2;
    public static final int RADIAL_BLUR_EFFECT = 3;

    public static IEffectFactory buildEffectFactory(String effectName) {
        // "Factory" is appended to the name inside this package, so "HueEffect" resolves to
        // HueEffectFactory.
        String fullClassName = "com.prilaren.edit3d.bean3d.effect." + effectName + "Factory";
        try {
            // The class needs a public no-argument constructor. Any failure, such as an unknown
            // name or a class that is not an IEffectFactory, is printed and turns into null.
            return (IEffectFactory) Class.forName(fullClassName).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public static IEffectFactory buildEffectFactory(int type) {
        // Any type other than the three constants, 0 included, returns null.
        switch (type) {
            case BLOOM_EFFECT:
                return new BloomEffectFactory();

            case HUE_EFFECT:
                return new HueEffectFactory();

            case RADIAL_BLUR_EFFECT:
                return new RadialBlurEffectFactory();
        }
        return null;
    }

}
