/*
 * Shows a preview of a project in a TextureView drawn by an AnimationPreviewer. The preview is
 * fitted into a 300 dp square at the project's aspect ratio and has a watermark sized to it. The
 * constructor creates the renderer and hooks its first frame to hide the loading view.
 * setupPreview passes every surface lifecycle event to the renderer. The confirm button calls the
 * primary listener, and both the close button and a background tap call the secondary listener.
 * The dialog never dismisses itself.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mockupfor.everything.R;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.databinding.DialogDesignPreviewBinding;
import prilaren.com.pack.preview.AnimationPreviewer;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class DesignPreviewDialog extends BaseDialog {

    private BaseDialog.BaseDialogCallback primaryListener;
    private BaseDialog.BaseDialogCallback secondaryListener;

    /**
     * The binding is inflated when the field is initialised, which happens before the constructor
     * body runs, so the frame callback set there can use it.
     */
    private final DialogDesignPreviewBinding binding = DialogDesignPreviewBinding.inflate(getLayoutInflater());

    private final AnimationPreviewer renderer;//设计预览
    private final Project project;
    
    
    public DesignPreviewDialog(Context context, @NonNull Project project) {
        super(context, R.style.Dialog);
        this.project = project;
        this.renderer = new AnimationPreviewer(project);
        // The hide is posted to the main thread and only changes a visible loading view, so later
        // frames do not reset it.
        this.renderer.onFrameRendered = () -> ThreadUtil.runOnMainThread(() -> {
            if (binding.loadingView.getVisibility() == View.VISIBLE) {
                binding.loadingView.setVisibility(View.INVISIBLE);
            }
        });

    }

    private void setupPreview() {
        float previewContainerSize = ScreenUtils.dpToPxFloat(300.0f);
        // The cast makes the ratio a floating-point division; integer division of 1080 by 1920
        // would give 0.
        GeometryUtils.FloatRect previewSize = GeometryUtils.fitRatio(previewContainerSize, previewContainerSize, (float)project.prw / project.prh);

        // 设置预览view的尺寸
        ViewGroup.LayoutParams lp = binding.textureView.getLayoutParams();
        lp.width = previewSize.wInt();
        lp.height = previewSize.hInt();
        binding.textureView.setLayoutParams(lp);

        // 设置水印的尺寸
        GeometryUtils.FloatRect watermarkSize = previewSize;
        lp = binding.ivWatermark.getLayoutParams();
        // The watermark is a third of the preview width with a 0.28 aspect ratio; for example, a
        // 600 px wide preview gives a 200 x 56 px watermark.
        lp.width = (int)(watermarkSize.width / 3f);
        lp.height = (int)(lp.width * 0.28f);
        binding.ivWatermark.setLayoutParams(lp);

        // 预览创建
        binding.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                if (renderer != null) {
                    renderer.onSurfaceAvailable(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                if (renderer != null) {
                    // The renderer's return value is passed back; the platform uses it to decide
                    // whether the TextureView releases the SurfaceTexture.
                    return renderer.onSurfaceDestroyed(surface);
                }
                return false;
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
                if (renderer != null) {
                    renderer.onSurfaceSizeChanged(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
                if (renderer != null) {
                    renderer.onSurfaceUpdated(surface);
                }
            }
        });

        // For non-animated projects the surface is hidden for 500 ms, and the delayed show is
        // posted on bgView.
        if (!project.isAnimated) {
            binding.textureView.setVisibility(View.INVISIBLE);
            binding.bgView.postDelayed(() -> binding.textureView.setVisibility(View.VISIBLE), 500L);
        }
        
         // btn click events            
        binding.btnConfirm.setOnClickListener(v->{
            if (this.primaryListener != null) {
                this.primaryListener.onAction(this);
            }
        });
        binding.btnClose.setOnClickListener(v->{
            if (this.secondaryListener != null) {
                this.secondaryListener.onAction(this);
            }
        });
        // A background tap goes to the same secondary listener as the close button, which must
        // close the dialog if that is wanted.
        binding.bgView.setOnClickListener(v->{
            if (this.secondaryListener != null) {
                this.secondaryListener.onAction(this);
            }
        });

        // The watermark's visibility comes from UnlockManager, given whether the project is
        // non-pro and whether it is inside its unlock time.
        if (UnlockManager.shouldShowWatermark(!project.isPro(), project.inUnlockTime())) {
            binding.ivWatermark.setVisibility(View.INVISIBLE);
        } else {
            binding.ivWatermark.setVisibility(View.VISIBLE);
        }
    }

    public DesignPreviewDialog setSecondaryListener(BaseDialog.BaseDialogCallback listener) {
        this.secondaryListener = listener;
        return this;
    }

    public DesignPreviewDialog setPrimaryListener(BaseDialog.BaseDialogCallback listener) {
        this.primaryListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(binding.getRoot());
        setupPreview();
    }


    /**
     * For a non-animated project this calls stopAnimation on the renderer; for an animated project
     * it does nothing.
     */
    public void startRendering(){
        if (!project.isAnimated) {renderer.stopAnimation();}
    }

}
