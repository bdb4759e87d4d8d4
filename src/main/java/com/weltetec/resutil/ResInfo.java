package com.weltetec.resutil;

import java.util.Map;

/**
 * One downloadable resource as listed in the rmrmrm_res_info_config_dir configs. A real resource is
 * the file res/&lt;id&gt;/&lt;filename&gt; on the CDN; a virtual one only groups other resources
 * by their ids (refRes values), and is downloaded by downloading each of them.
 */
public class ResInfo {
    public long id;
    public String filename;
    public long fileSizeInByte;
    public boolean virtual;
    public Map<String, Long> refRes;

    @Override
    public String toString() {
        return "ResInfo{id=" + id + ", filename='" + filename + "', fileSizeInByte=" + fileSizeInByte
                + ", virtual=" + virtual + ", refRes=" + refRes + '}';
    }
}
