/*
 * Loads a solid red PNG from a local JDK HttpServer through Glide into an ImageView. The test
 * checks that Glide.with returns UnsafeRequestManager and that exactly one request arrived with an
 * OkHttp User-Agent. The module's client is thus shown to do the fetch. The server and the Glide
 * singleton are torn down after each test so nothing carries into the next.
 */
package prilaren.com.pack.http.unsafehttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.AppTests;

/**
 * Glide runs with the app's own module: requests come from UnsafeRequestManager and a GlideUrl is
 * fetched by the OkHttp client the module registers.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGlideModuleTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // The server stays null if the test failed before creating it.
        if (server != null) {
            server.stop(0);
        }
        // Glide is a process-wide singleton, and tearing it down makes the next test build it
        // again with the module.
        Glide.tearDown();
    }

    @Test
    public void imageFromUrlLoadsIntoImageViewThroughTheAppsModule() throws Exception {
        Bitmap source = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded centre pixel stays exactly Color.RED.
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] body = png.toByteArray();

        // The handler runs on the server's thread while the test thread reads the list, hence the
        // synchronized wrapper.
        List<String> userAgents = Collections.synchronizedList(new ArrayList<>());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/red.png", exchange -> {
            userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/red.png";

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Glide.with(context) instanceof UnsafeRequestManager);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(40, 30));
        // A fixed 40 x 30 size and layout give Glide a target size without a real layout pass.
        imageView.layout(0, 0, 40, 30);
        Glide.with(context).load(new GlideUrl(url)).into(imageView);

        // The boolean is ignored here. The next assertion fails with the drawable in its message.
        AppTests.idleUntil(() -> imageView.getDrawable() instanceof BitmapDrawable, 10000);
        Drawable drawable = imageView.getDrawable();
        assertTrue("no image arrived: " + drawable, drawable instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        assertNotNull(shown);
        // The centre of the 8 x 6 bitmap is pixel (4, 3).
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(1, userAgents.size());
        // OkHttp sends "okhttp/" plus its version as the default User-Agent, which marks the
        // module's client as the one that fetched the image.
        assertTrue(userAgents.get(0), userAgents.get(0).startsWith("okhttp/"));
    }
}
