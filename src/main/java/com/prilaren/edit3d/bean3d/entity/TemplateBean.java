/*
 * Top-level template model holding the canvas size, the total frame count, the clip resources, the
 * layers and the scene. Values are only stored and returned with no checks, so array lengths and
 * counts are whatever was set or deserialized.
 */
package com.prilaren.edit3d.bean3d.entity;

import java.util.List;

public class TemplateBean {

    // 总尺寸、总帧数
    private int[] canvasSize;
    private int totalFrame;
    // 资源
    private List<ClipResBean> resources;
    // 层
    private List<LayerBean> layerBeans;
    // 场景信息
    private SceneBean scene;

    //region getter/setter
    public int[] getCanvasSize() {
        return canvasSize;
    }

    public List<LayerBean> getLayerBeans() {
        return layerBeans;
    }

    /**
     * The element type is ClipResBean, so the list can hold subclasses such as TextClipResBean and
     * VideoClipResBean side by side.
     */
    public List<ClipResBean> getResources() {
        return resources;
    }

    public SceneBean getScene() {
        return scene;
    }

    public int getTotalFrame() {
        return totalFrame;
    }

    public void setCanvasSize(int[] canvasSize) {
        this.canvasSize = canvasSize;
    }

    public void setLayerBeans(List<LayerBean> layerBeans) {
        this.layerBeans = layerBeans;
    }

    public void setResources(List<ClipResBean> resources) {
        this.resources = resources;
    }

    public void setScene(SceneBean scene) {
        this.scene = scene;
    }

    public void setTotalFrame(int totalFrame) {
        this.totalFrame = totalFrame;
    }
    //endregion
}
