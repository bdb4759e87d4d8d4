/*
 * Opens a mesh editor for one image clip of the design held in LogoTemplateExporter.currentDesign,
 * picked by the "clipId" intent extra. Once the container is laid out, it sizes the content area
 * to the design's prw:prh ratio, shows the design image behind it and places a MeshView2 at the
 * clip's area. Done stores the edited mesh on the clip and refits the clip's area to the mesh
 * bounds before returning RESULT_OK. Back closes with no result.
 */
package prilaren.com.pack.activity.mesh;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.mockupfor.everything.R;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.databinding.ActivityBezierMeshBinding;
import prilaren.com.pack.helper.LogoTemplateExporter;
import prilaren.com.pack.utils.GeometryUtils;

public class BezierMeshActivity extends BaseActivity {

    private ActivityBezierMeshBinding binding;
    private MeshView2 meshView;

    private Design design;
    private ImageClip imageClip;

    /**
     * Calls back at once, with true only when both the design and a clip with that id exist; a
     * missing extra looks up id 0.
     */
    private void loadClip(ResultCallback<Boolean> result) {
        int clipId = getIntent().getIntExtra("clipId", 0);
        design = LogoTemplateExporter.currentDesign;
        imageClip = design == null ? null : (ImageClip) design.getClipFromStickersById(clipId);
        result.onResult(design != null && imageClip != null);
    }

    private void setupMeshView() {
        // Posted so the container has its measured size; before layout its width and height read
        // as 0.
        binding.container.post(() -> {
            float width = binding.container.getWidth();
            float height = binding.container.getHeight();
            GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(width, height, (float) design.prw / (float) design.prh);
            ViewGroup.LayoutParams params = binding.tabContent.getLayoutParams();
            params.width = (int) rect.width;
            params.height = (int) rect.height;
            binding.tabContent.setLayoutParams(params);

            // Both Glide caches are turned off, so the design image is read from its path on every
            // load.
            Glide.with(this)
                    .load(design.getImagePath())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .into(binding.ivBg);

            meshView = new MeshView2(this);
            binding.tabContent.addView(meshView);
            // A new AreaF is built, so the view does not get the clip's own area object.
            AreaF area = new AreaF(imageClip.visibilityParams.area);

            String imagePath = imageClip.getMediaMetadata().filePath;
            int imageSource = imageClip.getMediaMetadata().fileFrom;
            meshView.setImage(imagePath, imageSource, area.x, area.y, area.w, area.h, area.r);
        });
    }


    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.btnDone) {
            MeshData meshData = meshView.getMeshData();
            imageClip.setMeshData(meshData);
            GeometryUtils.FloatRect meshBounds = meshData.getMeshRect();
            // This is the object the clip holds, so the resize and recentring below change the
            // clip directly.
            AreaF area = imageClip.visibilityParams.area;

            Matrix rotation = new Matrix();
            // Centre of the mesh bounds in the clip's unrotated frame; e.g. area at (10,20) with
            // bounds (5,5,100,50) gives (65,50).
            float[] center = new float[]{
                    area.x + meshBounds.x + meshBounds.width / 2,
                    area.y + meshBounds.y + meshBounds.height / 2
            };
            // Rotating that point by area.r about the area's current centre places it where the
            // rotated clip shows it; with r = 0 it stays at (65,50).
            rotation.setRotate(area.r, area.cx(), area.cy());
            rotation.mapPoints(center);

            // The area takes the mesh bounds' size and is recentred on the rotated point, and its
            // rotation r is kept.
            area.setSize(meshBounds.width, meshBounds.height);
            area.setCenterPos(center[0], center[1]);

            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.btnRefresh) {
            // Empty or non-numeric field text makes parseInt throw; the refresh is then skipped.
            int gridSize, width, height;
            try {
                gridSize = Integer.parseInt(binding.etGridSize.getText().toString());
                width = Integer.parseInt(binding.etDataWidth.getText().toString());
                height = Integer.parseInt(binding.etDataHeight.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }

            meshView.setGridSize(gridSize);
            meshView.setMeshSize(width, height);
            meshView.invalidate();
        } else if (id == R.id.btnShowDataPoint) {
            meshView.setShowPoints(!meshView.isShowPoints());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBezierMeshBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // With no matching design or clip the activity closes at once.
        loadClip(ok -> {
            if (ok) {
                setupMeshView();
            } else {
                finish();
            }
        });
    }
}
