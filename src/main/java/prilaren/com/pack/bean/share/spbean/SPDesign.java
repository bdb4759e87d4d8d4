/*
 * Root share record of one canvas, holding its background and every placed attachment.
 */
package prilaren.com.pack.bean.share.spbean;

import java.util.List;

public class SPDesign {
    public String ratio;// 画面比例
    public int width;// 画幅宽度
    public int height;// 画幅高度
    public SPBackground background;// null 为透明背景
    public List<SPAttachment> attachments;
}
