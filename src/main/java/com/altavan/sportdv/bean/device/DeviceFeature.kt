/*
 * Capability flags for a device; the first three default to true and isSupportUpdate defaults to
 * false.
 */
package com.altavan.sportdv.bean.device

class DeviceFeature(
        //查询可用空间
        val isFreeSpaceEnable: Boolean = true,
        //获取设备电池电量
        val isBatteryEnable: Boolean = true,
        //特殊设置
        val isSpecialSettingEnable: Boolean = true,
        //固件升级
        val isSupportUpdate: Boolean = false
)
