/*
 * Decides whether one firmware string is newer than another, keeping everything else from
 * DLKNovatekB7LeProtocol. isNewerVersion pulls a yyMMdd date and a dotted sub version out of each
 * string with one regex. It ranks the two sub versions with compareSubVersion and uses the dates
 * only to break a tie.
 */
package com.altavan.sportdv.net.protocol.novatek

import java.text.SimpleDateFormat
import java.util.regex.Pattern

/**
 * V50X专用协议类 - 特殊处理版本号比较逻辑
 */
internal class DLKV50XProtocol(deviceModel: String) : DLKNovatekB7LeProtocol(deviceModel) {

    override fun isNewerVersion(oldVersion: String?, newVersion: String?): Boolean {
        val sf = SimpleDateFormat("yyMMdd")
        val pattern = Pattern.compile("SN-V50X-(.*?)-V(.*?)$")
        try {
            val oldMatcher = pattern.matcher(oldVersion)
            // These defaults stand when the string does not match, so an unmatched version
            // compares as a zero date with sub version 0.
            var oldDateStamp: Long = 0
            var oldSubVersion = "0"
            while (oldMatcher.find()) {
                oldDateStamp = sf.parse(oldMatcher.group(1).trim()).time
                oldSubVersion = oldMatcher.group(2)
            }
            println("oldDateStamp $oldDateStamp")
            println("oldSubVersion $oldSubVersion")
            val newMatcher = pattern.matcher(newVersion)
            var newDateStamp: Long = 0
            var newSubVersion = "0"
            while (newMatcher.find()) {
                newDateStamp = sf.parse(newMatcher.group(1).trim()).time
                newSubVersion = newMatcher.group(2)
            }
            println("newDateStamp $newDateStamp")
            println("newSubVersion $newSubVersion")
            // The sub version decides before the date: V1.3 dated 221201 beats V1.2 dated 230101.
            // Each dot-separated part is compared as a number, so "1.10" is above "1.9".
            val subCompare = compareSubVersion(newSubVersion, oldSubVersion)
            if (subCompare > 0) {
                return true
            } else if (subCompare == 0 && newDateStamp > oldDateStamp) {
                return true
            }
        } catch (e: Exception) {
            // Any parse failure ends here and the method answers false, including a bad date or a
            // non-numeric sub version part thrown from compareSubVersion.
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns a negative, zero or positive value in the manner of compareTo, and a missing part
     * counts as 0: "1.2" equals "1.2.0", while "1.2" against "1.2.1" compares 0 with 1 at the
     * third part and gives -1.
     */
    private fun compareSubVersion(a: String, b: String): Int {
        val x = a.trim().split(".").map { it.toInt() }
        val y = b.trim().split(".").map { it.toInt() }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
