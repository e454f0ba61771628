/*
 * Room entity that stores one firmware release record per device model in table
 * t_firmware_version, keyed by model. Every value, including file size and dates, is held as a
 * string and read or written through plain getters and setters. Being Serializable lets a whole
 * record be passed between components.
 */
package com.altavan.sportdv.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "t_firmware_version")
public class FirmwareVersionBean implements Serializable {
    /**
     * Model is the only key, so two records with the same model address the same row. The no-arg
     * constructor leaves it null, so setModel must run before the bean is stored.
     */
    @PrimaryKey
    @NonNull
    private String model;// 型号
    private String version_name;// 版本名
    private String src;// 下载地址
    private String md5check;// md5校验码
    private String modify_date;// 修改时间
    private String fileSize;// 文件大小
    private String otaLog; //ota版本提示信息
    private String min_version_name;// 最低更新版本

    public FirmwareVersionBean() {
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getMd5check() {
        return md5check;
    }

    public String getMin_version_name() {
        return min_version_name;
    }

    public String getModel() {
        return model;
    }

    public String getModify_date() {
        return modify_date;
    }

    public String getOtaLog() {
        return otaLog;
    }

    public String getSrc() {
        return src;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setMd5check(String md5check) {
        this.md5check = md5check;
    }

    public void setMin_version_name(String min_version_name) {
        this.min_version_name = min_version_name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    public void setOtaLog(String otaLog) {
        this.otaLog = otaLog;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints six of the eight fields; otaLog and min_version_name are left out, so they never
        // appear in text built from this method.
        return "FirmwareVersionBean{" +
                "model='" + model + '\'' +
                ", version_name='" + version_name + '\'' +
                ", src='" + src + '\'' +
                ", md5check='" + md5check + '\'' +
                ", modify_date='" + modify_date + '\'' +
                ", fileSize='" + fileSize + '\'' +
                '}';
    }

}
