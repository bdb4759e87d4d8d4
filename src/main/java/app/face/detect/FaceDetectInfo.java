/*
 * Parses one face entry of a JSON reply with fastjson and keeps only the confidence and the
 * 72-point landmark list as fields. The shape, eye status, 75-key landmark list, angle and
 * location are converted into local objects only. getLandmarkCoords flattens the kept points into
 * one float array.
 */
package app.face.detect;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 人脸属性识别 JSON 结构
 */
public class FaceDetectInfo {

    // 人脸置信度
    public float faceProbability;

    // 72个人脸关键点坐标
    public List<LandmarkPoint> landmarks;

    public FaceDetectInfo(JSONObject object) {
        // 脸部形状
        FaceShape faceShape = object.getJSONObject("face_shape").toJavaObject(FaceShape.class);
        faceProbability = object.getFloatValue("face_probability");
        String faceToken = object.getString("face_token");
        // 眼部状态信息
        FaceEyeStatus eyeStatus = object.getJSONObject("eye_status").toJavaObject(FaceEyeStatus.class);
        List<LandmarkPoint> landmark75s = object.getJSONArray("landmark").toJavaList(LandmarkPoint.class);
        landmarks = object.getJSONArray("landmark72").toJavaList(LandmarkPoint.class);
        // 人脸的姿态
        FaceAngle angle = object.getJSONObject("angle").toJavaObject(FaceAngle.class);
        // 人脸的位置和尺寸
        FaceLocation location = object.getJSONObject("location").toJavaObject(FaceLocation.class);
    }

    /**
     * Interleaves the coordinates as x0, y0, x1, y1 and so on, so 72 points give 144 floats. A
     * null or empty list returns null.
     */
    public float[] getLandmarkCoords() {
        if(landmarks == null || landmarks.size() == 0) return null;
        float[] landmarkCoords = new float[landmarks.size() * 2];
        for (int i = 0; i < landmarks.size(); i++) {
            landmarkCoords[i * 2] = landmarks.get(i).x;
            landmarkCoords[i * 2 + 1] = landmarks.get(i).y;
        }
        return landmarkCoords;
    }

    public static class FaceShape {

    }

    public static class FaceEyeStatus {

    }

    public static class FaceAngle {

    }

    public static class FaceLocation {

    }

    /**
     * fastjson fills x and y through these setters during toJavaList.
     */
    public static class LandmarkPoint {
        // 关键点坐标
        private float x;
        private float y;

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
