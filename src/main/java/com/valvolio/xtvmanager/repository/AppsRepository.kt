/*
 * Fetches the app list by taking the shared public parameters, serializing them to JSON,
 * encrypting that text with AesUtil and passing the result to AppApi.getAppList inside request.
 */
package com.valvolio.xtvmanager.repository

import android.util.Log
import com.pelraren.networklib.coroutine.XResult
import com.valvolio.xtvmanager.base.BaseRepository
import com.valvolio.xtvmanager.model.AppInfo
import com.valvolio.xtvmanager.network.AppApi
import com.valvolio.xtvmanager.network.HttpResult
import com.valvolio.xtvmanager.network.NetworkManager
import com.valvolio.xtvmanager.util.AesUtil
import org.json.JSONObject

/**
 * 应用数据仓库
 * 负责处理应用相关的数据请求
 */
class AppsRepository : BaseRepository() {

    /**
     * Created on first use, so it takes NetworkManager.BASE_URL as it is at that moment; later
     * changes do not reach this client.
     */
    private val api: AppApi by lazy {
        NetworkManager.createApi<AppApi>(NetworkManager.BASE_URL)
    }

    /**
     * 获取应用列表
     * 包含请求参数生成和加密逻辑
     * @return 包含应用列表的 HttpResult
     */
    suspend fun getAppList(): XResult<HttpResult<List<AppInfo>>> {
        val params: Map<String, String> = NetworkManager.getHttpPublicParams()
        val paramJson = JSONObject(params).toString()
        val encryptedParams = AesUtil.AES_Encode(paramJson)
        Log.d("getAppList", "params: $encryptedParams")
        return request { api.getAppList(encryptedParams) }
    }
}
