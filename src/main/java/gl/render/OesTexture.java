/*
 * GL resource that binds to the external OES target, with its target and binding query taken from
 * ExternalTextureHelper.
 */
package gl.render;

public class OesTexture extends GlResource implements ExternalTexture {

    @Override
    public int getTarget() {
        return ExternalTextureHelper.getTarget(this);
    }

    @Override
    public int getBindingQuery() {
        return ExternalTextureHelper.getBindingQuery(this);
    }
}
