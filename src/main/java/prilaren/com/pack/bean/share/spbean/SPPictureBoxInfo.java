package prilaren.com.pack.bean.share.spbean;

/**
 * designId keeps -1 unless a design-type box sets it.
 */
public class SPPictureBoxInfo {

    // 必填
    public String pictureBoxId;// 格式数字_数字（1_2）
    public SPLocation location;// 必填

    // design类型 需要
    public int designId = -1;
}
