/*
 * Shows the device photos in a three-column grid, grouped into albums chosen from a collapsible
 * list, with a camera tile at the start of the grid. A tapped photo is copied into the app's image
 * sources and a camera shot is written straight there. Either way it is recorded as recently used,
 * checked to be a decodable image, cropped first when fromType is 5, and returned to the host
 * activity through finishWithResult. The chosen album and scroll offset are kept in StateHolder,
 * so a new instance reopens where the last one stopped.
 */
package prilaren.com.pack.activity.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prilaren.utils.FileUtils;
import com.mockupfor.everything.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.App;
import prilaren.com.pack.activity.BaseFragment;
import prilaren.com.pack.activity.SimpleCropActivity;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.adapter.gallery.GalleryAdapter;
import prilaren.com.pack.adapter.gallery.GalleryKindAdapter;
import prilaren.com.pack.adapter.itemdecoration.GridDecoration;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.file.FileKind;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.databinding.FragmentGalleryPhotoBinding;
import prilaren.com.pack.enums.FileItemType;
import prilaren.com.pack.helper.StateHolder;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;

public class GalleryPhotoFragment extends BaseFragment implements GalleryAdapter.OnItemClickListener, GalleryKindAdapter.OnKindClickListener {
    private FragmentGalleryPhotoBinding binding;
    private GalleryAdapter adapter;
    private GalleryKindAdapter kindAdapter;
    private boolean kindListVisible;
    private int fromType;
    private float ratio;
    /**
     * Static, so every instance of this fragment shares it. It is set just before the camera is
     * launched, and onActivityResult reads it back for request code 1000.
     */
    private static File cameraOutputFile;
    /**
     * Created on the first openCamera call and reused after that; permission results are forwarded
     * to it.
     */
    private PermissionHelper permissionRequester;

    /**
     * Both values are read back in readArguments once the view exists.
     */
    public static GalleryPhotoFragment newInstance(int fromType, float ratio) {
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", fromType);
        bundle.putFloat("ratio", ratio);

        GalleryPhotoFragment fragment = new GalleryPhotoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads only the image bounds, not the pixels. The file counts as valid only when both width
     * and height are positive, and any exception counts as invalid.
     */
    private boolean isValidImage(FileItem fileItem) {
        try {
            BitmapFactory.Options options = BitmapUtil.decodeBounds(fileItem.getRealImagePath());
            if (options.outWidth > 0 && options.outHeight > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void openCamera() {
        if (permissionRequester == null) {
            // The callback gets the number of denied permissions, and only zero leads to launching
            // the camera.
            permissionRequester = new PermissionHelper(this, deniedCount -> {
                if (deniedCount == 0) {
                    Intent intent = new Intent();
                    // action:android.media.action.IMAGE_CAPTURE，调用android自带的照相机
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    try {
                        // The output file is named from System.nanoTime(), so each shot gets a new
                        // path instead of overwriting the last one.
                        cameraOutputFile = FileUtils.createFile(SourcePathManager.getImageSourcesFilePath(System.nanoTime()));
                        cameraOutputFile.setWritable(true);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The camera app receives a content URI built with the authority
                        // packageName + ".fileprovider". The read and write grant flags let it
                        // write the photo into cameraOutputFile.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(App.appContext, App.appContext.getApplicationInfo().packageName + ".fileprovider", cameraOutputFile));
                        startActivityForResult(intent, 1000);
                    } catch (SecurityException e) {
                        permissionRequester.showSettingsDialog();
                        e.printStackTrace();
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongText(getString(R.string.no_permission_to_take_photo));
                }
            });
        }

        // Copies the shared required permissions and appends CAMERA. For example, two required
        // entries give an array of three, with CAMERA last.
        String[] permissions = Arrays.copyOf(PermissionHelper.REQUIRED_PERMISSIONS, PermissionHelper.REQUIRED_PERMISSIONS.length + 1);
        permissions[permissions.length - 1] = Manifest.permission.CAMERA;
        permissionRequester.requestPermissions(permissions);
    }

    /**
     * Both the camera path and the album path end here. An undecodable file stops with a toast,
     * before any crop or result is produced.
     */
    private void handleSelectedItem(FileItem fileItem) {
        if (isActivityUnavailable()) {
            return;
        }

        if (!isValidImage(fileItem)) {
            ToastUtil.showRes(R.string.unsopported_image_file_format);
            return;
        }

        if (fromType == 5) { //先进入裁剪界面
            Intent intent = new Intent(getActivity(), SimpleCropActivity.class);
            intent.putExtra("fileItem", fileItem);
            intent.putExtra("ratio", ratio);
            // The crop screen gets the file and the target ratio. Its result Intent is passed on
            // only when it reports RESULT_OK, so cancelling the crop leaves this screen open.
            ActivityLauncher.forFragment(this).launch(intent, (resultCode, resultData) -> {
                if (resultCode == Activity.RESULT_OK) {
                    finishWithResult(resultData);
                }
            });
        } else {
            Intent data = new Intent();
            data.putExtra("fileItem", fileItem);
            finishWithResult(data);
        }
    }

    /**
     * Every result from this screen carries imageType 2 together with the caller's fromType, and
     * then the host activity finishes.
     */
    private void finishWithResult(Intent data) {
        if (isActivityUnavailable()) {
            return;
        }

        data.putExtra("imageType", 2);
        data.putExtra("fromType", fromType);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // Without arguments, fromType stays 0 and ratio stays 0f.
        if (arguments == null) {
            return;
        }

        fromType = arguments.getInt("fromType");
        ratio = arguments.getFloat("ratio");
    }

    private void setupRecyclerViews() {
        int horizontalSpacing = ScreenUtils.dpToPx(3.0F);
        // Three tiles share the screen width minus two gaps. For example, with a 1080 px screen
        // and 9 px spacing, (1080 - 18) / 3 gives 354 px tiles.
        int itemSize = (int) ((ScreenUtils.getScreenWidth() - horizontalSpacing * 2) * 1.0F / 3.0F);

        //gallery
        adapter = new GalleryAdapter(getContext());
        adapter.setOnItemClickListener(this);
        adapter.setItemSize(itemSize);
        adapter.setShowCamera(true);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        binding.rvPhotos.setAdapter(adapter);
        binding.rvPhotos.setLayoutManager(manager);
        binding.rvPhotos.addItemDecoration(new GridDecoration(itemSize, horizontalSpacing, 3));

        //gallery kind list
        kindAdapter = new GalleryKindAdapter(getContext());
        kindAdapter.setOnKindClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.rvKinds.setAdapter(kindAdapter);
        binding.rvKinds.setLayoutManager(layoutManager);

        String allKindName = getString(R.string.All);
        // Albums are loaded off the main thread. The "All" label is resolved beforehand and
        // captured by the lambda.
        ThreadUtil.runInBackground(() -> {
            List<FileKind> kinds = DataManager.getInstance().loadFileKinds(true);

            List<FileKind> resultKinds = new ArrayList<>();
            // A synthetic album built from loadFiles(false) always sits at index 0, with the
            // loaded albums after it, so a saved index of 0 selects it.
            FileKind allKind = new FileKind(allKindName, DataManager.getInstance().loadFiles(false));
            resultKinds.add(allKind);
            resultKinds.addAll(kinds);

            ThreadUtil.runOnMainThread(() -> {
                if (isActivityUnavailable()) {
                    return;
                }

                kindAdapter.setKinds(resultKinds);
                int index = StateHolder.photoKindState.first;
                // The saved album index is used only when it is in range. For example, index 3
                // with three albums is skipped and the grid stays empty until an album is chosen.
                if (resultKinds.size() > index) {
                    FileKind kind = resultKinds.get(index);
                    if (kind != null) {
                        adapter.setItems(kind.getFileItems());
                        binding.tvKindName.setText(kind.getKindName());
                    }
                }

                StateHolder.IntPair pair = StateHolder.photoScrollState;
                // Restores the saved first position and its pixel offset from the top.
                manager.scrollToPositionWithOffset(pair.first, pair.second);
            });
        });
    }

    private void initViews() {
        binding.tvKindName.setTypeface(FontCache.getInstance().getDefaultFont());

        binding.btnSelectKind.setOnClickListener(v -> setKindListVisible(!kindListVisible));
        // The album list starts hidden each time the view is built.
        setKindListVisible(false);

        setupRecyclerViews();
    }

    //记录相册列表的滚动位置
    public void saveScrollPosition() {
        // Saves the first fully visible tile and its top offset. When no view exists for that
        // position, for example in an empty grid, the saved state is reset instead.
        GridLayoutManager layoutManager = (GridLayoutManager) binding.rvPhotos.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        View firstScreenItem = layoutManager.findViewByPosition(firstVisiblePosition);

        StateHolder.IntPair pair = StateHolder.photoScrollState;

        if (firstScreenItem != null) {
            int offset = firstScreenItem.getTop();
            pair.set(firstVisiblePosition, offset);
        } else {
            pair.reset();
        }
    }

    @Override
    public void onItemClick(GalleryAdapter adapter, FileItem fileItem) {
        if (fileItem == null) {
            return;
        }

        if (fileItem.getType() == FileItemType.ICON_CAMERA) {
            if (fromType == 0) {
                EventTracker.sendEvent("编辑页面", "图片_选择相机");
            }
            openCamera();
        } else {
            if (fromType == 0) {
                EventTracker.sendEvent("编辑页面", "图片_选择相册");
            }

            SourcePathManager.copyPhotoToImageSourceFile(getActivity(), fileItem, path -> {
                FileItem copiedItem = new FileItem(fileItem.getFileName(), path);
                DataManager.getInstance().recordRecentlyUsed(copiedItem);
                ThreadUtil.runOnMainThread(() -> handleSelectedItem(copiedItem));
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1000) {
            if (cameraOutputFile == null) {
                return;
            }

            FileItem fileItem = new FileItem(cameraOutputFile.getName(), cameraOutputFile.getAbsolutePath());
            DataManager.getInstance().recordRecentlyUsed(fileItem);
            handleSelectedItem(fileItem);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentGalleryPhotoBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // The position is saved before super.onDestroy runs.
        saveScrollPosition();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that arrive before openCamera has created the helper are ignored.
        if (permissionRequester != null) {
            permissionRequester.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the views are built.
        readArguments();
        initViews();
    }

    @Override
    public void onKindClick(FileKind fileKind, int position) {
        // Saves the chosen album with a scroll offset of 0, so the next instance opens that album
        // at the top.
        StateHolder.photoKindState.set(position, 0);

        // Toggles the list rather than forcing it closed; because clicks come from the visible
        // list, this normally hides it.
        setKindListVisible(!kindListVisible);
        binding.tvKindName.setText(fileKind.getKindName());
        adapter.setItems(fileKind.getFileItems());
        binding.rvPhotos.scrollToPosition(0);
    }

    /**
     * The arrow is in its selected state while the list is hidden, and in its normal state while
     * the list is shown.
     */
    public void setKindListVisible(boolean isKindListVisible) {
        if (isKindListVisible) {
            binding.rvKinds.setVisibility(View.VISIBLE);
            binding.ivArrow.setSelected(false);
        } else {
            binding.rvKinds.setVisibility(View.GONE);
            binding.ivArrow.setSelected(true);
        }

        kindListVisible = isKindListVisible;
    }
}
