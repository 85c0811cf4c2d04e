package com.valvolio.xtvmanager.network

import com.valvolio.xtvmanager.model.AppInfo
import retrofit2.http.GET
import retrofit2.http.Query

interface AppApi {
    /**
     * 获取应用列表
     * @param params AES-encoded public parameters (AesUtil.AES_Encode)
     */
    @GET("app/list")
    suspend fun getAppList(@Query("params") params: String): HttpResult<List<AppInfo>>
}
