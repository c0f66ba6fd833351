/*
 * Retrofit declarations for the movie server: hot movies, paged keyword search, website
 * categories, search suggestions, hot keywords, all search tips and a download resource upload.
 * Each call returns an Observable of ApiResponse. The max-age in a method's @Headers is how long
 * MovieApiClient's interceptor lets its response stay cached, and offline calls are answered from
 * that cache.
 */
package zmob.com.magnetman.data.remote

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

import zmob.com.magnetman.data.local.autoCompelete.SearchTips
import zmob.com.magnetman.data.remote.bean.ApiResponse
import zmob.com.magnetman.data.remote.bean.RemoteWebsiteGroup
import zmob.com.magnetman.data.remote.downloadresource.Resource
import zmob.com.magnetman.data.remote.movies.RemoteMovies
import zmob.com.magnetman.data.remote.search.HitWord
import zmob.com.magnetman.data.remote.search.Keyword
import zmob.com.magnetman.data.remote.search.ResourceResult

/**
 * Desc:定义网络请求接口,遵守retrofit定义规则即可
 */
interface MovieApiService {
    /**
     * desc: 获取热门电影
     */
    @Headers("Cache-Control: public, max-age=28800")//设置网络资源缓存8小时
    @GET("v1/hitmovies")
    fun getHitMovies(): Observable<ApiResponse<List<RemoteMovies>>>

    /**
     * Same endpoint as getHitMovies, asked of the server past any cached answer.
     */
    @Headers("Cache-Control: no-cache")
    @GET("v1/hitmovies")
    fun forcegetHitMovies(): Observable<ApiResponse<List<RemoteMovies>>>

    /**
     * Path values go in order, e.g. keyword "abc", page 2, limit 20 gives v1/search/word/abc/2/20;
     * results stay cached for 3600 seconds, one hour.
     */
    @GET("v1/search/word/{keyword}/{page}/{limit}")
    @Headers("Cache-Control: public, max-age=3600")
    fun getSearchResult(@Path("keyword") keyword: String,
                        @Path("page") page: Int,
                        @Path("limit") limit: Int): Observable<ApiResponse<ResourceResult>>
    @GET("v1/website")
    @Headers("Cache-Control: public, max-age=43200")//缓存12小时
    fun getWeisteCategory(): Observable<ApiResponse<List<RemoteWebsiteGroup>>>

    /**
     * Suggestions stay cached only 180 seconds, three minutes.
     */
    @GET("v1/search/command/{keyword}")
    @Headers("Cache-Control: public, max-age=180")
    fun getSearchRecommand(@Path("keyword") keyword: String): Observable<ApiResponse<List<Keyword>>>

    @GET("v1/search/hot")
    @Headers("Cache-Control: public, max-age=43200")//设置网络资源缓存12小时
    fun getHotKeyWord(): Observable<ApiResponse<List<HitWord>>>

    /**
     * Without a Cache-Control header here, the interceptor leaves the server's own caching headers
     * on the response.
     */
    @GET("v1/search/alltips")
    fun getAllSearchTips(): Observable<ApiResponse<List<SearchTips>>>

    /**
     * A POST, which OkHttp's cache does not store, so offline it gets no cached answer.
     */
    @POST("resource/upload")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun sendDwonloadResource(@Body resource:Resource): Observable<ApiResponse<String>>
}
