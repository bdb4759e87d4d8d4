/*
 * Each call to create returns a new ChromaRenderer.
 */
package prilaren.com.pack.chroma;

public class RendererFactory {

    public static FrameRenderer create() {
        return new ChromaRenderer();
    }


}
