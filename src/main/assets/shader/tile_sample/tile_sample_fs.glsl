// TileSampleFilter's fragment shader: fills the output with the target rectangle of
// inputImageTexture repeated (tileMode 0) or mirrored (tileMode 1) across the crop's plane.
// Positions are pixels with the origin at the top left, as SceneItem draws them.
precision highp float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform float opacity;
uniform vec2 vpSize;
uniform vec2 texSize;
uniform vec2 targetSize;
uniform int tileMode;
uniform mat4 matPosTransform;
uniform mat4 matTargetCSYS2TexCSYS;
uniform mat4 matTexCSYS2TargetCSYS;

void main() {
    vec2 outPos = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y) * vpSize;
    vec2 texPos = (matPosTransform * vec4(outPos, 0.0, 1.0)).xy;
    vec2 local = (matTexCSYS2TargetCSYS * vec4(texPos, 0.0, 1.0)).xy;
    if (tileMode == 0) {
        local = mod(local, targetSize);
    } else {
        local = targetSize - abs(mod(local, 2.0 * targetSize) - targetSize);
    }
    texPos = (matTargetCSYS2TexCSYS * vec4(local, 0.0, 1.0)).xy;
    vec2 uv = vec2(texPos.x / texSize.x, 1.0 - texPos.y / texSize.y);
    gl_FragColor = texture2D(inputImageTexture, uv) * opacity;
}
