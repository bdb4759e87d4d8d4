/*
 * Gives typed access to the views in the activity_edit layout, so callers do not repeat
 * findViewById lookups. Instances come only from the static factories. inflate builds the view
 * tree from R.layout.activity_edit and passes its root to bind, and bind can also take a tree
 * inflated elsewhere. bind looks up each required id under that root and throws on the first one
 * it cannot find. Otherwise it passes every view to the private constructor, which stores them in
 * final fields, and getRoot hands back the RelativeLayout the tree was bound from.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.ClipImageView;
import prilaren.com.pack.view.FontTextView;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.TextColorPickerView;
import prilaren.com.pack.view.VideoPlayControlView2;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.OkStickersRelativeLayoutGrand;

/**
 * Implements ViewBinding, whose contract is getRoot. Every public view field is final and set once
 * in the private constructor, so a binding keeps pointing at the tree it was built from and cannot
 * be moved to another tree.
 */
public final class ActivityEditBinding implements ViewBinding {
    /**
     * This is the outermost view of the bound tree, kept private and reached through getRoot. bind
     * fills it by casting the root it receives to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Found by R.id.SpareLayout and declared as plain View, so only the base View API is usable
     * without a cast. tabMultipleOtherView and vEditBg are declared the same way.
     */
    @NonNull
    public final View SpareLayout;

    @NonNull
    public final FrameLayout bgMulti;

    @NonNull
    public final ImageView bgSingle;

    @NonNull
    public final FrameLayout bottomBar;

    @NonNull
    public final ImageView btnBack;

    @NonNull
    public final ImageView btnContrast;

    @NonNull
    public final LinearLayout btnEditAdd;

    @NonNull
    public final LinearLayout btnEditBg;

    /**
     * Unlike the neighbouring btnEdit views, this one is declared RelativeLayout. The declared
     * type has to match the class of the view carrying that id in the layout, or bind fails when
     * it assigns the lookup result.
     */
    @NonNull
    public final RelativeLayout btnEditBrush;

    @NonNull
    public final LinearLayout btnEditColor;

    @NonNull
    public final LinearLayout btnEditDoodle;

    @NonNull
    public final LinearLayout btnEditGraphic;

    @NonNull
    public final LinearLayout btnEditImage;

    @NonNull
    public final LinearLayout btnEditTemplate;

    @NonNull
    public final LinearLayout btnEditText;

    @NonNull
    public final ImageView btnGuide;

    @NonNull
    public final ImageView btnPreview;

    @NonNull
    public final ImageView btnRedo;

    @NonNull
    public final LinearLayout btnSave;

    @NonNull
    public final ImageView btnUndo;

    /**
     * This class only holds custom views such as TextColorPickerView by type and calls none of
     * their methods. What they do is decided entirely by those classes.
     */
    @NonNull
    public final TextColorPickerView colorPickerView;

    /**
     * Typed as OkStickersRelativeLayoutGrand. bind assigns whatever view carries R.id.container to
     * this type, so a layout change that gives that id another class fails with ClassCastException
     * inside bind.
     */
    @NonNull
    public final OkStickersRelativeLayoutGrand container;

    @NonNull
    public final RelativeLayout containerUndo;

    @NonNull
    public final RelativeLayout guideView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivBrushNew;

    @NonNull
    public final ImageView ivColor;

    @NonNull
    public final ImageView ivImage;

    @NonNull
    public final ImageView ivSave;

    /**
     * Filled from the snake-case id iv_screenshot, not from an id spelled like the field.
     * rlPlayBar and rlRadiusContainer follow the same pattern, so search the layout for the
     * snake-case name when tracing these views.
     */
    @NonNull
    public final ImageView ivScreenshot;

    @NonNull
    public final ImageView ivTemplate;

    @NonNull
    public final ImageView ivTips;

    @NonNull
    public final ImageView ivWatermarkClose;

    @NonNull
    public final OkStickersLayout layerStickers;

    @NonNull
    public final LineAssistView lineAssistView;

    @NonNull
    public final LinearLayout llEditBrush;

    @NonNull
    public final LinearLayout mainMenu;

    @NonNull
    public final RelativeLayout rlPlayBar;

    @NonNull
    public final RelativeLayout rlRadiusContainer;

    /**
     * Not looked up by id. bind sets it to the root itself, so it is the same object that getRoot
     * returns and that rootView holds.
     */
    @NonNull
    public final RelativeLayout rootViewLayout;

    @NonNull
    public final SeekBar sbFunction;

    @NonNull
    public final HorizontalScrollView scrollViewBoxList;

    @NonNull
    public final LinearLayout tabBoxList;

    @NonNull
    public final RelativeLayout tabContent;

    @NonNull
    public final RelativeLayout tabEditContent;

    @NonNull
    public final LinearLayout tabMenu1;

    @NonNull
    public final LinearLayout tabMenu2;

    @NonNull
    public final LinearLayout tabMultipleBg;

    @NonNull
    public final ImageView tabMultipleIndex;

    @NonNull
    public final View tabMultipleOtherView;

    @NonNull
    public final FrameLayout tabSbFunction;

    @NonNull
    public final FrameLayout tabWatermarkClick;

    @NonNull
    public final RelativeLayout topBar;

    @NonNull
    public final TextView tvColor;

    /**
     * Declared as ClipImageView. bind requires the view under R.id.tvFullWatermark to be of that
     * class.
     */
    @NonNull
    public final ClipImageView tvFullWatermark;

    @NonNull
    public final TextView tvFunctionValue;

    @NonNull
    public final TextView tvImage;

    @NonNull
    public final FontTextView tvSave;

    @NonNull
    public final TextView tvTemplate;

    @NonNull
    public final View vEditBg;

    /**
     * This is the last view bind looks up. Reaching it means every earlier lookup succeeded and
     * the constructor is about to run.
     */
    @NonNull
    public final VideoPlayControlView2 videoPlayControl;

    /**
     * Private, so instances can come only from bind, which checks every looked-up view for null
     * first. Parameters follow the same order as the fields and as the argument list in bind.
     * Adding a view therefore means updating the field, parameter, assignment, lookup and
     * constructor call together, keeping that order.
     */
    private ActivityEditBinding(@NonNull RelativeLayout rootView, @NonNull View SpareLayout,
            @NonNull FrameLayout bgMulti, @NonNull ImageView bgSingle, @NonNull FrameLayout bottomBar,
            @NonNull ImageView btnBack, @NonNull ImageView btnContrast, @NonNull LinearLayout btnEditAdd,
            @NonNull LinearLayout btnEditBg, @NonNull RelativeLayout btnEditBrush,
            @NonNull LinearLayout btnEditColor, @NonNull LinearLayout btnEditDoodle,
            @NonNull LinearLayout btnEditGraphic, @NonNull LinearLayout btnEditImage,
            @NonNull LinearLayout btnEditTemplate, @NonNull LinearLayout btnEditText,
            @NonNull ImageView btnGuide, @NonNull ImageView btnPreview, @NonNull ImageView btnRedo,
            @NonNull LinearLayout btnSave, @NonNull ImageView btnUndo,
            @NonNull TextColorPickerView colorPickerView, @NonNull OkStickersRelativeLayoutGrand container,
            @NonNull RelativeLayout containerUndo, @NonNull RelativeLayout guideView,
            @NonNull ImageView ivBack, @NonNull ImageView ivBrushNew, @NonNull ImageView ivColor,
            @NonNull ImageView ivImage, @NonNull ImageView ivSave, @NonNull ImageView ivScreenshot,
            @NonNull ImageView ivTemplate, @NonNull ImageView ivTips, @NonNull ImageView ivWatermarkClose,
            @NonNull OkStickersLayout layerStickers, @NonNull LineAssistView lineAssistView,
            @NonNull LinearLayout llEditBrush, @NonNull LinearLayout mainMenu,
            @NonNull RelativeLayout rlPlayBar, @NonNull RelativeLayout rlRadiusContainer,
            @NonNull RelativeLayout rootViewLayout, @NonNull SeekBar sbFunction,
            @NonNull HorizontalScrollView scrollViewBoxList, @NonNull LinearLayout tabBoxList,
            @NonNull RelativeLayout tabContent, @NonNull RelativeLayout tabEditContent,
            @NonNull LinearLayout tabMenu1, @NonNull LinearLayout tabMenu2,
            @NonNull LinearLayout tabMultipleBg, @NonNull ImageView tabMultipleIndex,
            @NonNull View tabMultipleOtherView, @NonNull FrameLayout tabSbFunction,
            @NonNull FrameLayout tabWatermarkClick, @NonNull RelativeLayout topBar,
            @NonNull TextView tvColor, @NonNull ClipImageView tvFullWatermark,
            @NonNull TextView tvFunctionValue, @NonNull TextView tvImage, @NonNull FontTextView tvSave,
            @NonNull TextView tvTemplate, @NonNull View vEditBg,
            @NonNull VideoPlayControlView2 videoPlayControl) {
        // Plain assignments with no checks of their own. The non-null promise of the annotations
        // rests on bind having left through the missingId block for any view it could not find.
        this.rootView = rootView;
        this.SpareLayout = SpareLayout;
        this.bgMulti = bgMulti;
        this.bgSingle = bgSingle;
        this.bottomBar = bottomBar;
        this.btnBack = btnBack;
        this.btnContrast = btnContrast;
        this.btnEditAdd = btnEditAdd;
        this.btnEditBg = btnEditBg;
        this.btnEditBrush = btnEditBrush;
        this.btnEditColor = btnEditColor;
        this.btnEditDoodle = btnEditDoodle;
        this.btnEditGraphic = btnEditGraphic;
        this.btnEditImage = btnEditImage;
        this.btnEditTemplate = btnEditTemplate;
        this.btnEditText = btnEditText;
        this.btnGuide = btnGuide;
        this.btnPreview = btnPreview;
        this.btnRedo = btnRedo;
        this.btnSave = btnSave;
        this.btnUndo = btnUndo;
        this.colorPickerView = colorPickerView;
        this.container = container;
        this.containerUndo = containerUndo;
        this.guideView = guideView;
        this.ivBack = ivBack;
        this.ivBrushNew = ivBrushNew;
        this.ivColor = ivColor;
        this.ivImage = ivImage;
        this.ivSave = ivSave;
        this.ivScreenshot = ivScreenshot;
        this.ivTemplate = ivTemplate;
        this.ivTips = ivTips;
        this.ivWatermarkClose = ivWatermarkClose;
        this.layerStickers = layerStickers;
        this.lineAssistView = lineAssistView;
        this.llEditBrush = llEditBrush;
        this.mainMenu = mainMenu;
        this.rlPlayBar = rlPlayBar;
        this.rlRadiusContainer = rlRadiusContainer;
        this.rootViewLayout = rootViewLayout;
        this.sbFunction = sbFunction;
        this.scrollViewBoxList = scrollViewBoxList;
        this.tabBoxList = tabBoxList;
        this.tabContent = tabContent;
        this.tabEditContent = tabEditContent;
        this.tabMenu1 = tabMenu1;
        this.tabMenu2 = tabMenu2;
        this.tabMultipleBg = tabMultipleBg;
        this.tabMultipleIndex = tabMultipleIndex;
        this.tabMultipleOtherView = tabMultipleOtherView;
        this.tabSbFunction = tabSbFunction;
        this.tabWatermarkClick = tabWatermarkClick;
        this.topBar = topBar;
        this.tvColor = tvColor;
        this.tvFullWatermark = tvFullWatermark;
        this.tvFunctionValue = tvFunctionValue;
        this.tvImage = tvImage;
        this.tvSave = tvSave;
        this.tvTemplate = tvTemplate;
        this.vEditBg = vEditBg;
        this.videoPlayControl = videoPlayControl;
    }

    /**
     * Returns the exact RelativeLayout that bind received, which is also held in rootViewLayout.
     * For a binding made by inflate, this is the newly inflated layout root, attached to a parent
     * only if attachToParent was true.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching. With no parent, the inflater has nothing to build
     * layout params from, so the layout_ attributes on the XML root element are not applied to the
     * returned root.
     */
    @NonNull
    public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent but always with attachToRoot false. The inflater then uses parent only to
        // create layout params of the right type for the root. If it attached here, inflate would
        // return the parent instead of the layout's own root, and bind would receive the wrong
        // view.
        View root = inflater.inflate(R.layout.activity_edit, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly. When it is false, parent may be null, as the one-argument inflate relies on.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach. If a lookup in bind throws, the inflated root has already
        // been added to parent by then.
        return bind(root);
    }

    /**
     * Works on any already inflated tree, not only one made by inflate. Each findViewById searches
     * rootView and its descendants and returns the first match, so an id repeated in the layout
     * binds the first view found. Each result goes into a typed local, which checks the class at
     * run time: a view of another class under a known id throws ClassCastException here rather
     * than the NullPointerException below.
     */
    @NonNull
    public static ActivityEditBinding bind(@NonNull View rootView) {
        // The first view that is not found ends the lookup; its id is reported below.
        int id;
        // Labelled block: a break skips the return at the end of the block and lands on the throw,
        // with id still holding the id that failed. The label shares its name with the String
        // declared after the block, which Java allows because labels have their own namespace.
        missingId: {
            // id is assigned before each lookup, not after, so at any break it holds the id of the
            // view that was just found missing.
            id = R.id.SpareLayout;
            View SpareLayout = rootView.findViewById(id);
            if (SpareLayout == null) {
                break missingId;
            }

            id = R.id.bgMulti;
            FrameLayout bgMulti = rootView.findViewById(id);
            if (bgMulti == null) {
                break missingId;
            }

            id = R.id.bgSingle;
            ImageView bgSingle = rootView.findViewById(id);
            if (bgSingle == null) {
                break missingId;
            }

            id = R.id.bottomBar;
            FrameLayout bottomBar = rootView.findViewById(id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.btnBack;
            ImageView btnBack = rootView.findViewById(id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnContrast;
            ImageView btnContrast = rootView.findViewById(id);
            if (btnContrast == null) {
                break missingId;
            }

            id = R.id.btnEditAdd;
            LinearLayout btnEditAdd = rootView.findViewById(id);
            if (btnEditAdd == null) {
                break missingId;
            }

            id = R.id.btnEditBg;
            LinearLayout btnEditBg = rootView.findViewById(id);
            if (btnEditBg == null) {
                break missingId;
            }

            id = R.id.btnEditBrush;
            RelativeLayout btnEditBrush = rootView.findViewById(id);
            if (btnEditBrush == null) {
                break missingId;
            }

            id = R.id.btnEditColor;
            LinearLayout btnEditColor = rootView.findViewById(id);
            if (btnEditColor == null) {
                break missingId;
            }

            id = R.id.btnEditDoodle;
            LinearLayout btnEditDoodle = rootView.findViewById(id);
            if (btnEditDoodle == null) {
                break missingId;
            }

            id = R.id.btnEditGraphic;
            LinearLayout btnEditGraphic = rootView.findViewById(id);
            if (btnEditGraphic == null) {
                break missingId;
            }

            id = R.id.btnEditImage;
            LinearLayout btnEditImage = rootView.findViewById(id);
            if (btnEditImage == null) {
                break missingId;
            }

            id = R.id.btnEditTemplate;
            LinearLayout btnEditTemplate = rootView.findViewById(id);
            if (btnEditTemplate == null) {
                break missingId;
            }

            id = R.id.btnEditText;
            LinearLayout btnEditText = rootView.findViewById(id);
            if (btnEditText == null) {
                break missingId;
            }

            id = R.id.btnGuide;
            ImageView btnGuide = rootView.findViewById(id);
            if (btnGuide == null) {
                break missingId;
            }

            id = R.id.btnPreview;
            ImageView btnPreview = rootView.findViewById(id);
            if (btnPreview == null) {
                break missingId;
            }

            id = R.id.btnRedo;
            ImageView btnRedo = rootView.findViewById(id);
            if (btnRedo == null) {
                break missingId;
            }

            id = R.id.btnSave;
            LinearLayout btnSave = rootView.findViewById(id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.btnUndo;
            ImageView btnUndo = rootView.findViewById(id);
            if (btnUndo == null) {
                break missingId;
            }

            id = R.id.colorPickerView;
            TextColorPickerView colorPickerView = rootView.findViewById(id);
            if (colorPickerView == null) {
                break missingId;
            }

            id = R.id.container;
            OkStickersRelativeLayoutGrand container = rootView.findViewById(id);
            if (container == null) {
                break missingId;
            }

            id = R.id.containerUndo;
            RelativeLayout containerUndo = rootView.findViewById(id);
            if (containerUndo == null) {
                break missingId;
            }

            id = R.id.guideView;
            RelativeLayout guideView = rootView.findViewById(id);
            if (guideView == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivBrushNew;
            ImageView ivBrushNew = rootView.findViewById(id);
            if (ivBrushNew == null) {
                break missingId;
            }

            id = R.id.ivColor;
            ImageView ivColor = rootView.findViewById(id);
            if (ivColor == null) {
                break missingId;
            }

            id = R.id.ivImage;
            ImageView ivImage = rootView.findViewById(id);
            if (ivImage == null) {
                break missingId;
            }

            id = R.id.ivSave;
            ImageView ivSave = rootView.findViewById(id);
            if (ivSave == null) {
                break missingId;
            }

            // The id name used here is iv_screenshot, while the local and field are ivScreenshot.
            // The layout must declare the snake-case name for this lookup to succeed.
            id = R.id.iv_screenshot;
            ImageView ivScreenshot = rootView.findViewById(id);
            if (ivScreenshot == null) {
                break missingId;
            }

            id = R.id.ivTemplate;
            ImageView ivTemplate = rootView.findViewById(id);
            if (ivTemplate == null) {
                break missingId;
            }

            id = R.id.ivTips;
            ImageView ivTips = rootView.findViewById(id);
            if (ivTips == null) {
                break missingId;
            }

            id = R.id.ivWatermarkClose;
            ImageView ivWatermarkClose = rootView.findViewById(id);
            if (ivWatermarkClose == null) {
                break missingId;
            }

            id = R.id.layerStickers;
            OkStickersLayout layerStickers = rootView.findViewById(id);
            if (layerStickers == null) {
                break missingId;
            }

            id = R.id.lineAssistView;
            LineAssistView lineAssistView = rootView.findViewById(id);
            if (lineAssistView == null) {
                break missingId;
            }

            id = R.id.llEditBrush;
            LinearLayout llEditBrush = rootView.findViewById(id);
            if (llEditBrush == null) {
                break missingId;
            }

            id = R.id.mainMenu;
            LinearLayout mainMenu = rootView.findViewById(id);
            if (mainMenu == null) {
                break missingId;
            }

            id = R.id.rl_play_bar;
            RelativeLayout rlPlayBar = rootView.findViewById(id);
            if (rlPlayBar == null) {
                break missingId;
            }

            id = R.id.rl_radius_container;
            RelativeLayout rlRadiusContainer = rootView.findViewById(id);
            if (rlRadiusContainer == null) {
                break missingId;
            }

            // The root is cast directly instead of being searched for by id. If the root is not a
            // RelativeLayout, this line throws ClassCastException once all the lookups above have
            // succeeded, and no missingId message is produced.
            RelativeLayout rootViewLayout = (RelativeLayout) rootView;

            id = R.id.sbFunction;
            SeekBar sbFunction = rootView.findViewById(id);
            if (sbFunction == null) {
                break missingId;
            }

            id = R.id.scrollViewBoxList;
            HorizontalScrollView scrollViewBoxList = rootView.findViewById(id);
            if (scrollViewBoxList == null) {
                break missingId;
            }

            id = R.id.tabBoxList;
            LinearLayout tabBoxList = rootView.findViewById(id);
            if (tabBoxList == null) {
                break missingId;
            }

            id = R.id.tabContent;
            RelativeLayout tabContent = rootView.findViewById(id);
            if (tabContent == null) {
                break missingId;
            }

            id = R.id.tabEditContent;
            RelativeLayout tabEditContent = rootView.findViewById(id);
            if (tabEditContent == null) {
                break missingId;
            }

            id = R.id.tabMenu1;
            LinearLayout tabMenu1 = rootView.findViewById(id);
            if (tabMenu1 == null) {
                break missingId;
            }

            id = R.id.tabMenu2;
            LinearLayout tabMenu2 = rootView.findViewById(id);
            if (tabMenu2 == null) {
                break missingId;
            }

            id = R.id.tabMultipleBg;
            LinearLayout tabMultipleBg = rootView.findViewById(id);
            if (tabMultipleBg == null) {
                break missingId;
            }

            id = R.id.tabMultipleIndex;
            ImageView tabMultipleIndex = rootView.findViewById(id);
            if (tabMultipleIndex == null) {
                break missingId;
            }

            id = R.id.tabMultipleOtherView;
            View tabMultipleOtherView = rootView.findViewById(id);
            if (tabMultipleOtherView == null) {
                break missingId;
            }

            id = R.id.tabSbFunction;
            FrameLayout tabSbFunction = rootView.findViewById(id);
            if (tabSbFunction == null) {
                break missingId;
            }

            id = R.id.tabWatermarkClick;
            FrameLayout tabWatermarkClick = rootView.findViewById(id);
            if (tabWatermarkClick == null) {
                break missingId;
            }

            id = R.id.topBar;
            RelativeLayout topBar = rootView.findViewById(id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.tvColor;
            TextView tvColor = rootView.findViewById(id);
            if (tvColor == null) {
                break missingId;
            }

            id = R.id.tvFullWatermark;
            ClipImageView tvFullWatermark = rootView.findViewById(id);
            if (tvFullWatermark == null) {
                break missingId;
            }

            id = R.id.tvFunctionValue;
            TextView tvFunctionValue = rootView.findViewById(id);
            if (tvFunctionValue == null) {
                break missingId;
            }

            id = R.id.tvImage;
            TextView tvImage = rootView.findViewById(id);
            if (tvImage == null) {
                break missingId;
            }

            id = R.id.tvSave;
            FontTextView tvSave = rootView.findViewById(id);
            if (tvSave == null) {
                break missingId;
            }

            id = R.id.tvTemplate;
            TextView tvTemplate = rootView.findViewById(id);
            if (tvTemplate == null) {
                break missingId;
            }

            id = R.id.vEditBg;
            View vEditBg = rootView.findViewById(id);
            if (vEditBg == null) {
                break missingId;
            }

            id = R.id.videoPlayControl;
            VideoPlayControlView2 videoPlayControl = rootView.findViewById(id);
            if (videoPlayControl == null) {
                break missingId;
            }

            // Reached only when every lookup found its view. The cast of rootView here matches the
            // one made for rootViewLayout, so the private root and that public field are one
            // object.
            return new ActivityEditBinding((RelativeLayout) rootView, SpareLayout, bgMulti, bgSingle,
                    bottomBar, btnBack, btnContrast, btnEditAdd, btnEditBg, btnEditBrush,
                    btnEditColor, btnEditDoodle, btnEditGraphic, btnEditImage, btnEditTemplate,
                    btnEditText, btnGuide, btnPreview, btnRedo, btnSave, btnUndo, colorPickerView,
                    container, containerUndo, guideView, ivBack, ivBrushNew, ivColor, ivImage, ivSave,
                    ivScreenshot, ivTemplate, ivTips, ivWatermarkClose, layerStickers, lineAssistView,
                    llEditBrush, mainMenu, rlPlayBar, rlRadiusContainer, rootViewLayout, sbFunction,
                    scrollViewBoxList, tabBoxList, tabContent, tabEditContent, tabMenu1, tabMenu2,
                    tabMultipleBg, tabMultipleIndex, tabMultipleOtherView, tabSbFunction,
                    tabWatermarkClick, topBar, tvColor, tvFullWatermark, tvFunctionValue, tvImage,
                    tvSave, tvTemplate, vEditBg, videoPlayControl);
        }
        // getResourceName turns the numeric id into package:type/entry form. For example, if
        // bgSingle is absent, id holds R.id.bgSingle and the message ends with :id/bgSingle,
        // naming the id as written in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as NullPointerException rather than a checked exception. inflate
        // does not catch it, so callers of either factory that want to handle a broken layout must
        // catch this type themselves.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
