/*
 * Applies a chain of colour adjustments in one fragment shader pass: shadows and highlights,
 * grain, exposure, a fade toward a fixed colour matrix, contrast, saturation, tint, temperature,
 * vignette, ambiance and brightness, in that order. The constructor fills the fields through
 * initDefaults, and onInit looks up each uniform location in the program. onInitialized then
 * uploads every value, rescaling temperature and tint on the way. The six public setters store a
 * value and pass it to setFloat with its location, so those locations only hold real handles after
 * onInit.
 */
package prilaren.com.pack.effects;

import android.opengl.GLES20;

import prilaren.com.pack.bean.OKCurvesValue;
import prilaren.com.pack.opengl.filter.GlProgram;

public class ColorAdjustFilter extends GlProgram {
    /**
     * Uniform handles, zero until onInit fills them. Per the GL API, a name the shader does not
     * declare as an active uniform yields -1.
     */
    private int rgbCurveLocation;
    private int redCurveLocation;
    private int greenCurveLocation;
    private int blueCurveLocation;
    private int exposureLocation;
    private int contrastLocation;
    private int saturationLocation;
    private int temperatureLocation;
    private int tintLocation;
    private int vignetteCenterLocation;
    private int vignetteColorLocation;
    private int vignetteStartLocation;
    private int vignetteEndLocation;
    private int highlightsLocation;
    private int shadowsLocation;
    private int ambianceLocation;
    private int brightnessLocation;
    private int grainLocation;
    private int sharpnessLocation;
    private int fadeLocation;

    /**
     * Current values. initDefaults sets each one and onInitialized copies them into the shader.
     */
    private float[] rgbCurveValues;
    private float[] redCurveValues;
    private float[] greenCurveValues;
    private float[] blueCurveValues;
    /**
     * The shader scales RGB by 2 to the power of exposure, so 1 doubles, -1 halves and the default
     * 0 leaves the colour unchanged.
     */
    private float exposure;
    /**
     * Scales a channel's distance from mid-gray 0.5: with 2, a channel of 0.7 becomes 0.9, and the
     * default 1 is neutral.
     */
    private float contrast;
    /**
     * Mixes from the luminance gray (0) toward the colour (1) and beyond it for values above 1.
     * The default 1 keeps the colour.
     */
    private float saturation;
    /**
     * Stored in the units that onInitialized maps around 5000. The shader mixes toward a warm
     * overlay-blended colour by the mapped amount.
     */
    private float temperature;
    private float tint;
    /**
     * In texture coordinates. Pixels start mixing toward vignetteColor at distance vignetteStart
     * from this point and reach it fully at vignetteEnd.
     */
    private float[] vignetteCenter;
    private float[] vignetteColor;
    private float vignetteStart;
    private float vignetteEnd;
    private float shadows;
    private float highlights;
    /**
     * Negative values raise saturation by a factor of |a|/5 + 1 and positive ones by 3a + 1. Each
     * channel is then shifted by a times its luminance distance from 0.5, so 0 changes nothing.
     */
    private float ambiance;
    private float brightness;
    /**
     * Scales a per-pixel noise term in [-0.005, 0.005) computed from the texture coordinate, so 0
     * adds no grain.
     */
    private float grain;
    private float sharpness;
    /**
     * Weight of the colour-matrix product against the exposed colour: 0 keeps the colour and 1
     * uses only the matrix output.
     */
    private float fade;
    private int colorMatrixLocation;
    /**
     * Uploaded through setMatrix4 and applied in the shader as exposureColor * colorMatrix,
     * weighted by fade.
     */
    private float[] colorMatrix = new float[] {
            0.3588f, 0.7044f, 0.1368f, 0,
            0.2990f, 0.5870f, 0.1140f, 0,
            0.2392f, 0.4696f, 0.0912f, 0,
            0,       0,       0,       1,
    };

    public ColorAdjustFilter() {
        // In the shader, luminance with equal 0.3 weights drives shadows and highlights. The
        // colour is rescaled by (luminance + shadow + highlight) / luminance, with the divisor
        // floored at 0.0001. For example, shadows 1 on luminance 0.25 gives 0.5 - 0.19 - 0.25 =
        // 0.06, so that pixel is scaled by 0.31/0.25. Every later step then works on the output of
        // the one before it.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}",
                "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform sampler2D lutTexture;\nuniform sampler2D leakTexture;\nuniform bool enableLut;\nuniform bool enableLightleaks;\nuniform float lutIntensity;\nuniform float lightleaksIntensity;\nuniform lowp float rgbCurveValues[200];\nuniform lowp float redCurveValues[200];\nuniform lowp float greenCurveValues[200];\nuniform lowp float blueCurveValues[200];\nuniform lowp mat4 colorMatrix;\nuniform highp float exposure;\nuniform lowp float contrast;\nuniform lowp float saturation;\nuniform lowp float temperature;\nuniform lowp float tint;\nuniform lowp vec2 vignetteCenter;\nuniform lowp vec3 vignetteColor;\nuniform highp float vignetteStart;\nuniform highp float vignetteEnd;\nuniform lowp float shadows;\nuniform lowp float highlights;\nuniform lowp float ambiance;\nuniform lowp float brightness;\nuniform lowp float grain;\nuniform lowp float fade;\n\nconst mediump vec3 luminanceWeightingHighlight = vec3(0.3, 0.3, 0.3);\n\nconst mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n\nconst lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\nconst mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\nconst mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n\nhighp vec3 rgbToHsl(highp vec3 color)\n{\n      highp vec3 hsl;\n      highp float fmin = min(min(color.r, color.g), color.b);\n      highp float fmax = max(max(color.r, color.g), color.b);\n      highp float delta = fmax - fmin;\n      hsl.z = (fmax + fmin) / 2.0;\n      if (delta == 0.0)\n      {\n          hsl.x = 0.0;\n          hsl.y = 0.0;\n      }\n      else\n      {\n          if (hsl.z < 0.5) hsl.y = delta / (fmax + fmin);\n          else hsl.y = delta / (2.0 - fmax - fmin);\n          highp float deltaR = (((fmax - color.r) / 6.0) + (delta / 2.0)) / delta;\n          highp float deltaG = (((fmax - color.g) / 6.0) + (delta / 2.0)) / delta;\n          highp float deltaB = (((fmax - color.b) / 6.0) + (delta / 2.0)) / delta;\n          if (color.r == fmax ) hsl.x = deltaB - deltaG;\n          else if (color.g == fmax) hsl.x = (1.0 / 3.0) + deltaR - deltaB;\n          else if (color.b == fmax) hsl.x = (2.0 / 3.0) + deltaG - deltaR;\n          if (hsl.x < 0.0) hsl.x += 1.0;\n          else if (hsl.x > 1.0) hsl.x -= 1.0;\n      }\n      return hsl;\n}\n           \nhighp float hueToRgb(highp float f1, highp float f2, highp float hue)\n{\n      if (hue < 0.0) hue += 1.0;\n      else if (hue > 1.0) hue -= 1.0;\n      highp float res;\n      if ((6.0 * hue) < 1.0) res = f1 + (f2 - f1) * 6.0 * hue;\n      else if ((2.0 * hue) < 1.0) res = f2;\n      else if ((3.0 * hue) < 2.0) res = f1 + (f2 - f1) * ((2.0 / 3.0) - hue) * 6.0;\n      else res = f1;\n      return res;\n}\n           \nhighp vec3 hslToRgb(highp vec3 hsl)\n{\n      highp vec3 rgb;\n      if (hsl.y == 0.0)\n      {\n          rgb = vec3(hsl.z);\n      }\n      \n      else\n      {\n          highp float f2;\n          if (hsl.z < 0.5) f2 = hsl.z * (1.0 + hsl.y);\n          else f2 = (hsl.z + hsl.y) - (hsl.y * hsl.z);\n          highp float f1 = 2.0 * hsl.z - f2;\n          rgb.r = hueToRgb(f1, f2, hsl.x + (1.0/3.0));\n          rgb.g = hueToRgb(f1, f2, hsl.x);\n          rgb.b = hueToRgb(f1, f2, hsl.x - (1.0/3.0));\n      }\n      \n      return rgb;\n}\n           \nlowp vec3 applyLuminanceCurve(lowp vec3 pixel)\n{\n      int index = int(clamp(pixel.z / (1.0 / 200.0), 0.0, 199.0));\n      highp float value = rgbCurveValues[index];\n      highp float grayscale = (smoothstep(0.0, 0.1, pixel.z) * (1.0 - smoothstep(0.8, 1.0, pixel.z)));\n      highp float saturation = mix(0.0, pixel.y, grayscale);\n      pixel.y = saturation;\n      pixel.z = value;\n      return pixel;\n}\n           \nlowp vec3 applyRGBCurve(lowp vec3 pixel)\n{\n      int index = int(clamp(pixel.r / (1.0 / 200.0), 0.0, 199.0));\n      highp float value = redCurveValues[index];\n      pixel.r = value;\n      index = int(clamp(pixel.g / (1.0 / 200.0), 0.0, 199.0));\n      value = greenCurveValues[index];\n      pixel.g = clamp(value, 0.0, 1.0);\n      index = int(clamp(pixel.b / (1.0 / 200.0), 0.0, 199.0));\n      value = blueCurveValues[index];\n      pixel.b = clamp(value, 0.0, 1.0);\n      return pixel;\n}\n\n\nvoid main() {\n     highp vec2 uv = textureCoordinate;\n\n     highp vec4 normalColor = texture2D(inputImageTexture,fract(uv));\n\n    mediump float luminance2 = dot(normalColor.rgb, luminanceWeightingHighlight);\n    mediump float shadow;\n    if (shadows > 0.0) {\n        shadow = clamp((pow(luminance2, 1.0/(shadows+1.0)) + (-0.76)*pow(luminance2, 2.0/(shadows+1.0))) - luminance2, 0.0, 1.0);\n    } else {\n        shadow = clamp((pow(luminance2, 1.0-shadows) + (0.76)*pow(luminance2, 2.0*(1.0-shadows))) - luminance2, -1.0, 0.0);\n    }\n    \n    mediump float highlight;\n    if (highlights < 0.0) {\n        highlight = clamp((1.0 - (pow(1.0-luminance2, 1.0/(1.0-highlights)) + (-0.8)*pow(1.0-luminance2, 2.0/(1.0-highlights)))) - luminance2, -1.0, 0.0);\n    } else {\n        highlight = clamp((1.0 - pow(1.0-luminance2, 1.0+highlights) + (-0.8)*pow(1.0-luminance2, 2.0*(1.0+highlights))) - luminance2, 0.0, 1.0);\n    }\n        \n    lowp vec3 rs = vec3(0.0, 0.0, 0.0) + ((luminance2 + shadow + highlight) - 0.0) * ((normalColor.rgb - vec3(0.0, 0.0, 0.0))/max(luminance2, 0.0001));\n    lowp vec4 color = vec4(rs, normalColor.a);\n     highp float x = (uv.x + 4.0) * (uv.y + 4.0) * 10.0;\n     highp vec4 grain = vec4(mod((mod(x, 13.0) + 1.0) * (mod(x, 123.0) + 1.0), 0.01) - 0.005) * grain;\n     highp vec4 result =  color + grain;\n    lowp vec4 exposureColor = vec4(result.rgb * pow(2.0, exposure), result.w);\n    lowp vec4 outputColor = exposureColor * colorMatrix;\n    lowp vec4 fadeColor = (fade * outputColor) + ((1.0 - fade) * exposureColor);\n    lowp vec4 contrastColor = vec4(((fadeColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), fadeColor.w);\n    lowp float luminance = dot(contrastColor.rgb, luminanceWeighting);\n    lowp vec3 greyScaleColor = vec3(luminance);\n    lowp vec4 saturationColor = vec4(mix(greyScaleColor, contrastColor.rgb, saturation), contrastColor.w);\n    mediump vec3 yiq = RGBtoYIQ * saturationColor.rgb; //adjusting tint\n    yiq.b = clamp(yiq.b + tint*0.5226*0.1, -0.5226, 0.5226);\n    lowp vec3 rgb = YIQtoRGB * yiq;\n    lowp vec3 processed = vec3(\n          (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), //adjusting temperature\n          (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n          (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n    lowp vec4 seWenSeDiao = vec4(mix(rgb, processed, temperature), saturationColor.a);\n    lowp float d = distance(textureCoordinate, vec2(vignetteCenter.x, vignetteCenter.y));\n    lowp float percent = smoothstep(vignetteStart, vignetteEnd, d);\n    lowp vec4 vignette = vec4(mix(seWenSeDiao.x, vignetteColor.x, percent), mix(seWenSeDiao.y, vignetteColor.y, percent), mix(seWenSeDiao.z, vignetteColor.z, percent), 1.0);\n    lowp vec4 rsShadow = vec4(vignette.rgb, vignette.a);\n    lowp float luminance3 = dot(rsShadow.rgb, luminanceWeighting);\n    lowp vec3 greyScaleColorFenWei = vec3(luminance3);\n     lowp vec4 fenweiSaturation;\n     if (ambiance < 0.0) {\n         fenweiSaturation = vec4(mix(greyScaleColorFenWei, rsShadow.rgb, abs(ambiance / 5.0) + 1.0), rsShadow.a);\n     } else {\n         fenweiSaturation = vec4(mix(greyScaleColorFenWei, rsShadow.rgb, ambiance * 3.0 + 1.0), rsShadow.a);\n     }\n     \n     highp float lum = fenweiSaturation.r * 0.3 + fenweiSaturation.g * 0.59 + fenweiSaturation.b * 0.11;\n     lowp vec4 fenweiRs = vec4(fenweiSaturation.r - fenweiSaturation.r * ambiance * (lum - 0.5),\n                         fenweiSaturation.g - fenweiSaturation.g * ambiance * (lum - 0.5),\n                         fenweiSaturation.b - fenweiSaturation.b * ambiance * (lum - 0.5),\n                         fenweiSaturation.a);\n     gl_FragColor = vec4((fenweiRs.rgb + vec3(brightness)), fenweiRs.w);\n}");

        initDefaults();
    }

    /**
     * Each of the four curve arrays is a separate array holding the same default points from a new
     * OKCurvesValue. Its length is that point count, while the shader declares 200 entries per
     * curve array.
     */
    private void initDefaults() {
        OKCurvesValue cv = new OKCurvesValue();
        rgbCurveValues = new float[cv.getCacheDataPoints().size()];
        redCurveValues = new float[cv.getCacheDataPoints().size()];
        greenCurveValues = new float[cv.getCacheDataPoints().size()];
        blueCurveValues = new float[cv.getCacheDataPoints().size()];
        for (int i = 0; i<cv.getCacheDataPoints().size(); i++) {
            rgbCurveValues[i] = cv.getCacheDataPoints().get(i);
            redCurveValues[i] = cv.getCacheDataPoints().get(i);
            greenCurveValues[i] = cv.getCacheDataPoints().get(i);
            blueCurveValues[i] = cv.getCacheDataPoints().get(i);
        }
        exposure = 0;
        contrast = 1;
        saturation = 1;
        // 5000 is the neutral point of the mapping in onInitialized and gives a shader value of 0.
        temperature = 5000;
        tint = 0;
        vignetteCenter = new float[]{0.5f, 0.5f};
        vignetteColor = new float[]{0, 0, 0};
        vignetteStart = 0.75f;
        vignetteEnd = 0.75f;
        highlights = 0;
        shadows = 0;
        brightness = 0;
        ambiance = 0;
        grain = 0;
        sharpness = 0;
        fade = 0;
    }

    /**
     * Like the other five setters, this stores the field and passes it to setFloat with its
     * location from onInit. Positive values lift dark tones and negative ones deepen them.
     */
    public void setShadows(float value){
        shadows = value;
        setFloat(shadowsLocation, shadows);
    }

    public void setExposure(float value){
        exposure = value;
        setFloat(exposureLocation, exposure);
    }

    public void setHighlights(float value){
        highlights = value;
        setFloat(highlightsLocation, highlights);
    }

    /**
     * The shader adds brightness to every RGB channel as its final step, after ambiance.
     */
    public void setBrightness(float value){
        brightness = value;
        setFloat(brightnessLocation, value);
    }

    public void setContrast(float value){
        contrast = value;
        setFloat(contrastLocation, contrast);
    }

    public void setSaturation(float value){
        saturation = value;
        setFloat(saturationLocation, saturation);
    }

    @Override
    protected void onDraw() {
        GLES20.glViewport(0, 0, getWidth(), getHeight());
    }

    @Override
    public void onInit() {
        // super.onInit runs first because every lookup below needs its program id.
        super.onInit();
        rgbCurveLocation = GLES20.glGetUniformLocation(getProgramId(), "rgbCurveValues");
        redCurveLocation = GLES20.glGetUniformLocation(getProgramId(), "redCurveValues");
        greenCurveLocation = GLES20.glGetUniformLocation(getProgramId(), "greenCurveValues");
        blueCurveLocation = GLES20.glGetUniformLocation(getProgramId(), "blueCurveValues");

        exposureLocation = GLES20.glGetUniformLocation(getProgramId(), "exposure");
        contrastLocation = GLES20.glGetUniformLocation(getProgramId(), "contrast");
        saturationLocation = GLES20.glGetUniformLocation(getProgramId(), "saturation");
        temperatureLocation = GLES20.glGetUniformLocation(getProgramId(), "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgramId(), "tint");
        vignetteCenterLocation = GLES20.glGetUniformLocation(getProgramId(), "vignetteCenter");
        vignetteColorLocation = GLES20.glGetUniformLocation(getProgramId(), "vignetteColor");
        vignetteStartLocation = GLES20.glGetUniformLocation(getProgramId(), "vignetteStart");
        vignetteEndLocation = GLES20.glGetUniformLocation(getProgramId(), "vignetteEnd");
        highlightsLocation = GLES20.glGetUniformLocation(getProgramId(), "highlights");
        shadowsLocation = GLES20.glGetUniformLocation(getProgramId(), "shadows");
        ambianceLocation = GLES20.glGetUniformLocation(getProgramId(), "ambiance");
        brightnessLocation = GLES20.glGetUniformLocation(getProgramId(), "brightness");
        grainLocation = GLES20.glGetUniformLocation(getProgramId(), "grain");
        sharpnessLocation = GLES20.glGetUniformLocation(getProgramId(), "sharpness");
        fadeLocation = GLES20.glGetUniformLocation(getProgramId(), "fade");
        colorMatrixLocation = GLES20.glGetUniformLocation(getProgramId(), "colorMatrix");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatArray(rgbCurveLocation, rgbCurveValues);
        setFloatArray(redCurveLocation, redCurveValues);
        setFloatArray(greenCurveLocation, greenCurveValues);
        setFloatArray(blueCurveLocation, blueCurveValues);

        setFloat(exposureLocation, exposure);
        setFloat(contrastLocation, contrast);
        setFloat(saturationLocation, saturation);
        // colour temperature is mapped to a shader offset around 5000
        setFloat(temperatureLocation, (float) ((temperature < 5000 ? 0.0004 : 0.00006) * (temperature - 5000f)));
        // The shader multiplies this by another 0.05226 and adds it to the Q channel of YIQ,
        // clamped to ±0.5226. A tint of 50 therefore shifts Q by about 0.026.
        setFloat(tintLocation, (float) (tint / 100.0));
        setVec2(vignetteCenterLocation, vignetteCenter);
        setVec3(vignetteColorLocation, vignetteColor);
        setFloat(vignetteStartLocation, vignetteStart);
        setFloat(vignetteEndLocation, vignetteEnd);
        setFloat(highlightsLocation, highlights);
        setFloat(shadowsLocation, shadows);
        setFloat(ambianceLocation, ambiance);
        setFloat(brightnessLocation, brightness);
        setFloat(grainLocation, grain);
        setFloat(sharpnessLocation, sharpness);
        setFloat(fadeLocation, fade);
        setMatrix4(colorMatrixLocation, colorMatrix);
    }
}
