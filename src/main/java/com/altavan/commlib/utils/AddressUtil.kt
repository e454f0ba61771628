/*
 * Loads address data for the system language from bundled assets into two file-level variables,
 * and turns dotted region codes into readable names. loadAddressAsync starts a background thread
 * that fills addressBean from a city list file and cityMap from a matching dictionary file. Until
 * that thread finishes, getAddressBean and getCityName return null, and formatAddress falls back
 * to its default text. Both file names come from the system language, and Chinese is split into
 * zh-TW and zh-CN variants.
 */
package com.altavan.commlib.utils

import android.content.Context
import com.blankj.utilcode.util.LanguageUtils
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.altavan.commlib.bean.AddressBean
import java.io.InputStreamReader
import java.util.Locale

private var addressBean: AddressBean? = null
private var cityMap: Map<String, String>? = null

fun getAddressBean(): AddressBean? {
	return addressBean
}


fun getCityName(code: String): String? {
	return cityMap?.get(code)
}

private fun getCityListFileName(local: Locale): String {
	return when (local.language) {
		"zh" -> {
			val languageTag = local.toLanguageTag()
			// Only these four tags pick the traditional Chinese list. Any other Chinese tag, such
			// as zh-Hant-MO or plain zh-Hant, falls to zh-CN.
			if (languageTag == "zh-Hant-TW" || languageTag == "zh-TW" || languageTag == "zh-HK" || languageTag == "zh-Hant-HK") {
				"city_list_zh-TW.json"
			} else {
				"city_list_zh-CN.json"
			}
		}
		"ja", "jp" -> "city_list_ja.json"
		"de" -> "city_list_de.json"
		"fr" -> "city_list_fr.json"
		"it" -> "city_list_it.json"
		"es" -> "city_list_es.json"
		else -> "city_list_en.json"
	}
}

private fun getDictFileName(local: Locale): String {
	return when (local.language) {
		"zh" -> {
			// The dictionary follows the same zh-CN / zh-TW choice as the city list.
			if (getCityListFileName(local) == "city_list_zh-CN.json") {
				"dict_city_list_zh-CN.json"
			} else {
				"dict_city_list_zh-TW.json"
			}
		}
		"ja", "jp" -> "dict_city_list_ja.json"
		"de" -> "dict_city_list_de.json"
		"fr" -> "dict_city_list_fr.json"
		"it" -> "dict_city_list_it.json"
		"es" -> "dict_city_list_es.json"
		else -> "dict_city_list_en.json"
	}
}


fun loadAddressAsync(app: Context) {
	Thread {
		loadAddress(app)
	}.start()
}

private fun loadAddress(app: Context) {
	val assetsFileName = getCityListFileName(LanguageUtils.getSystemLanguage())
	// The city list loads first, so an exception while opening it leaves both values unset. An
	// exception on the dictionary leaves only cityMap null.
	val input = app.assets.open("address/".plus(assetsFileName))
	JsonReader(InputStreamReader(input)).use { reader ->
		addressBean = Gson().fromJson(reader, AddressBean::class.java)
	}

	val assetsFileNameDict = getDictFileName(LanguageUtils.getSystemLanguage())
	val inputDict = app.assets.open("address/".plus(assetsFileNameDict))
	JsonReader(InputStreamReader(inputDict)).use { readerDict ->
		cityMap = Gson().fromJson(readerDict, HashMap::class.java) as Map<String, String>
	}
}

fun String?.formatAddress(defaultText: String?, showAre: Boolean = false): String {
	if (this.isNullOrEmpty()) {
		return defaultText ?: ""
	}
	// Example: "A.B.C" with showAre true gives the names for A, B and C joined by dots. Codes that
	// are not in cityMap are skipped. The dot is still added before each later name, so if A is
	// not found but B is, the result starts with a dot.
	val codes = this.split(".")

	val sb = StringBuilder()
	codes.getOrNull(0)?.let {
		getCityName(it)?.let { cityName ->
			sb.append(cityName)
		}
	}

	codes.getOrNull(1)?.let {
		getCityName(it)?.let { cityName ->

			sb.append(".")
			sb.append(cityName)
		}
	}
	if (showAre) {
		codes.getOrNull(2)?.let {
			getCityName(it)?.let { cityName ->

				sb.append(".")
				sb.append(cityName)
			}
		}
	}

	return if (sb.isNotEmpty()) {
		sb.toString()
	} else {
		defaultText ?: ""
	}
}
