package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.mockupfor.everything.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import localserver.LocalContentServer;
import prilaren.com.pack.activity.CanvasSizeActivity;
import prilaren.com.pack.activity.ResultActivity;
import prilaren.com.pack.activity.SplashActivity;
import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.activity.gallery.GalleryActivity;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.vip.CreditsPurchaseActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingHelper;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

/**
 * Shared steps of the app's Robolectric tests. A test class that extends it has the local stand-in
 * server running (started before Robolectric creates App, which reads "app.server.url"). The
 * static steps idle the main looper while the app's own threads work, lay screens out at phone
 * size, read their texts and take the user's ways into the screens.
 */
public class AppTests {
    /** The remote config with the rating prompt's chance at 100 %. */
    public static final String RATING_CONFIG = "{\"versionCode\":0,\"rating\":0,\"mockupVersion\":1,"
            + "\"watermarking\":0,\"nonIncentiveRating\":100,\"saveRating\":0}";

    private static LocalContentServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        startServer(Collections.emptyMap());
    }

    /** Starts the server on a copy of its content with the given files (path: text) in place. */
    public static void startServer(Map<String, String> files) throws IOException {
        Path source = new File("stubs/server/content").toPath();
        Path content = source;
        if (!files.isEmpty()) {
            content = Files.createTempDirectory("content");
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path target = content.resolve(source.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(path, target);
                    }
                }
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                Path target = content.resolve(file.getKey());
                Files.createDirectories(target.getParent());
                Files.write(target, file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        server = new LocalContentServer(new File("src/main/assets"), content.toFile());
        server.start(0);
        System.setProperty("app.server.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public static LocalContentServer server() {
        return server;
    }

    /**
     * Deletes the saved projects and designs. The app's data singletons outlive a test in the
     * same JVM, so a test that counts saved work calls it first.
     */
    public static void removeSavedWork() {
        List<Project> projects = new ArrayList<>();
        List<Design> designs = new ArrayList<>();
        DataManager.getInstance().loadProjects(projects::addAll);
        DataManager.getInstance().loadDesigns(designs::addAll);
        idle(300);
        projects.forEach(DataManager.getInstance()::deleteProject);
        designs.forEach(DataManager.getInstance()::deleteDesign);
        idle(300);
    }

    /** Runs the main looper for the given time, with short sleeps for background threads. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds or the time is up. The condition is asked
     * once a turn and its last answer returned, so it may take what it finds (a started intent).
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean met = condition.getAsBoolean();
            if (met || System.currentTimeMillis() >= end) {
                return met;
            }
            sleep(20);
        }
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The view and all views under it, in layout order. */
    public static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The last shown view with the id under the root, or null. */
    public static View shown(View root, int id) {
        View found = null;
        for (View v : views(root)) {
            if (v.getId() == id && v.isShown()) {
                found = v;
            }
        }
        return found;
    }

    /** Lays the view out at a phone's size (1080 x 1920 px); the next traversal may undo it. */
    public static <T extends View> T layOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /**
     * Hands each TextureView under the root the surface Android gives a shown one (Robolectric
     * gives none), so the preview's frames run.
     */
    public static void giveSurface(View root) {
        for (View v : views(root)) {
            if (v instanceof TextureView) {
                TextureView texture = (TextureView) v;
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                        texture.getWidth(), texture.getHeight());
            }
        }
    }

    /** Taps the list's item at the position once the list has it. */
    public static void clickItem(RecyclerView list, int position) {
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, 5000));
        list.scrollToPosition(position);
        layOut(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Clicks the activity's view and lets the looper run (ButterKnife takes one click a frame). */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    /** The next activity the activity starts, within 15 s. */
    public static Intent started(Activity activity) {
        assertTrue("nothing started", idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the intent's activity, which must be of the type. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        return activity;
    }

    /** The home as SplashActivity opens it. */
    public static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return main;
    }

    /** Taps the buttons on the home in turn and opens the screen they start. */
    public static <T extends Activity> T openFromHome(Class<T> type, int... buttons) {
        MainActivity main = openHome();
        for (int id : buttons) {
            main.findViewById(id).performClick();
        }
        idle(100);
        return open(type, shadowOf(main).getNextStartedActivity());
    }

    /** Home "+", New canvas, Next: the design editor on a blank canvas. */
    public static DesignActivity openNewCanvas() {
        CanvasSizeActivity canvas = openFromHome(CanvasSizeActivity.class, R.id.iv_add, R.id.rl_new_canvas);
        idle(700);
        canvas.findViewById(R.id.tvNext).performClick();
        DesignActivity design = open(DesignActivity.class, shadowOf(canvas).getNextStartedActivity());
        idle(1200);
        // Edits reach the layers only once the editor's render thread has set up its scene.
        assertTrue(idleUntil(() -> ReflectionHelpers.<DesignPresenter>getField(design, "editor") != null
                && ReflectionHelpers.<DesignPresenter>getField(design, "editor").isPreviewReady(), 10000));
        shadowOf(design.getApplication()).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        return design;
    }

    /**
     * The gallery the design editor asked for (its button tapped): taps the item of the page
     * (0 symbols, 1 photos) and hands its result back as the editor's launcher receives it.
     */
    public static GalleryActivity pickFromGallery(DesignActivity design, int page, int position) {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        assertTrue(idleUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(design).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(GalleryActivity.class.getName())) {
                request[0] = next;
            }
            return request[0] != null;
        }, 10000));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request[0].intent).setup().get();
        idle(1000);
        ((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(page);
        idle(300);
        RecyclerView list = (RecyclerView) shown(gallery.getWindow().getDecorView(), page == 0 ? R.id.rvSymbols : R.id.rvPhotos);
        shadowOf(gallery).clearNextStartedActivities();
        clickItem(list, position);
        idleUntil(() -> gallery.isFinishing() || shadowOf(gallery).peekNextStartedActivity() != null, 5000);
        if (gallery.isFinishing()) {
            shadowOf(design).receiveResult(request[0].intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
            idle(1500);
        }
        return gallery;
    }

    /** The template downloaded and opened in the editor with the extras a tap on the home gives. */
    public static EditActivity openEditor(int templateId) {
        TemplateProject[] found = new TemplateProject[1];
        ConfigManager.getInstance().findTemplateById(templateId, t -> found[0] = t);
        assertTrue(idleUntil(() -> found[0] != null, 5000));
        TemplateProject t = found[0];
        boolean[] downloaded = new boolean[1];
        DownloadHelper.getInstance().download(t.name, t.getFileUrl(), t.getFileZipPath(),
                (key, current, total, state) -> downloaded[0] = state == DownloadState.SUCCESS);
        assertTrue(idleUntil(() -> downloaded[0], 10000));
        assertTrue(t.unZipFile());
        Project project = DataManager.getInstance().createProject(t);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("editFromType", 0)
                .putExtra("templateCategoryName", t.categoryName)
                .putExtra("templateName", t.name)
                .putExtra("projectId", project.id);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().visible().get();
        idle(1500);
        return editor;
    }

    /**
     * On a device with storage: the app started, the template saved in the editor, and the
     * result screen that save opens.
     */
    public static ActivityController<ResultActivity> openResult(int templateId) {
        Application app = RuntimeEnvironment.getApplication();
        Device.grantStorage();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1000);
        EditActivity editor = openEditor(templateId);
        shadowOf(app).clearNextStartedActivities();
        editor.findViewById(R.id.btnSave).performClick();
        Intent result = started(editor);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, result).setup();
        idle(800);
        return controller;
    }

    /** A granted purchase of the yearly plan on the paywall the intent opens; returns once it closed. */
    public static void buyVip(Intent paywall) {
        BillingClient.grantPurchaseForTest(BillingManager.SKU_YEARLY);
        BillingHelper.getInstance().init(RuntimeEnvironment.getApplication(), BillingClient.getSigningKeyForTest());
        VipActivity vip = open(VipActivity.class, paywall);
        vip.findViewById(R.id.btnPurchase).performClick();
        assertTrue(idleUntil(vip::isFinishing, 3000));
    }

    /** Ten credits bought (a granted purchase) in the credits shop, its success dialog confirmed. */
    public static void buyTenCredits() {
        BillingHelper.getInstance().init(RuntimeEnvironment.getApplication(), BillingClient.getSigningKeyForTest());
        CreditsPurchaseActivity shop = Robolectric.buildActivity(CreditsPurchaseActivity.class).setup().get();
        assertTrue(idleUntil(() -> "$ 3.99".contentEquals(((TextView) shop.findViewById(R.id.tvLowPrice)).getText()), 5000));
        BillingClient.grantPurchaseForTest(BillingManager.SKU_10_CREDITS);
        shop.findViewById(R.id.tabLow).performClick();
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        idle(200);
    }

    /** Taps the star (1 to 5) on the rating dialog's stars, then its Rate button. */
    public static void rate(Dialog dialog, int stars) {
        LottieAnimationView bar = null;
        View submit = null;
        for (View v : views(dialog.getWindow().getDecorView())) {
            if (v instanceof LottieAnimationView && bar == null) {
                bar = (LottieAnimationView) v;
            }
            if (v instanceof TextView && "Rate".contentEquals(((TextView) v).getText())) {
                submit = v;
            }
        }
        assertNotNull(submit);
        bar.layout(0, 0, 500, 100);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (stars - 0.5f) * 100f, 50, 0));
        submit.performClick();
        idle(0);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
