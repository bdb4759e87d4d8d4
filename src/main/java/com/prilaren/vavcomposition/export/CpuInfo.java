/*
 * Lazily created singleton that reports the device hardware name. getHardware reads /proc/cpuinfo
 * and keeps only its last line; if that line contains "Hardware" it returns the text after the
 * first colon and its whitespace, otherwise or on a read failure it returns Build.HARDWARE.
 */
package com.prilaren.vavcomposition.export;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CpuInfo {//设备信息
    private static CpuInfo instance;

    public static CpuInfo getInstance() {
        if (instance == null) {
            instance = new CpuInfo();
        }
        return instance;
    }

    private CpuInfo() {
    }

    /**
     * 获取CPU硬件信息
     */
    public String getHardware() {
        String cpuInfo = "";
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text;
            // Each line overwrites the previous one, so only the file's last line is examined.
            while ((text = br.readLine()) != null) {
                cpuInfo = text;
            }
            if (cpuInfo.contains("Hardware")) {
                // Limit 2 splits at the first colon only, e.g. "Hardware\t: XYZ" gives "XYZ".
                String[] parts = cpuInfo.split(":\\s+", 2);
                return parts[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Build.HARDWARE;
    }
}
