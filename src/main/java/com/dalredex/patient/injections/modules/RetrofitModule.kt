/*
 * Builds four separate OkHttp and Retrofit stacks and the endpoint interfaces created from them.
 * The unqualified stack targets BuildConfig.API_URL through Chucker and GlobalResponseInterceptor.
 * The @WithoutLogoutInterceptor stack uses the same URL but swaps those two for
 * DownloadProgressInterceptor. The @PostCodeInterceptor and @BlogInterceptor stacks point at
 * IDEAL_POST_CODE_URL and BLOG_URL and have no application interceptors. Each chain runs client,
 * then Retrofit, then endpoint, and the qualifiers on parameters keep the chains apart. Every
 * provider is a singleton, so each stack is built once per component, when it is first requested.
 */
package com.dalredex.patient.injections.modules

import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.dalredex.patient.AppApplication
import com.dalredex.patient.BuildConfig
import com.dalredex.patient.injections.namedqualifier.BlogInterceptor
import com.dalredex.patient.injections.namedqualifier.PostCodeInterceptor
import com.dalredex.patient.injections.namedqualifier.WithoutLogoutInterceptor
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.endpoints.BlogEndPoint
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint
import com.dalredex.patient.shareddata.interceptors.DownloadProgressInterceptor
import com.dalredex.patient.shareddata.interceptors.GlobalResponseInterceptor

import dagger.Module
import dagger.Provides

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class RetrofitModule {

    @Singleton
    @Provides
    fun provideHttpLogging(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // At level NONE the logging interceptor passes traffic through without logging anything;
        // raising the level here makes it log this client's traffic.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        // Application interceptors run in the order they are added. Chucker is outermost and
        // records the response after GlobalResponseInterceptor has handled it, while the network
        // interceptor sees each request as it is actually sent. AppApplication.appContext must
        // already be set when this client is first built. The timeouts are 20 s to connect, 30 s
        // to read and 60 s to write.
        return OkHttpClient.Builder()
            .addInterceptor(ChuckerInterceptor.Builder(AppApplication.appContext).build())
            .addInterceptor(GlobalResponseInterceptor())
            .addNetworkInterceptor(interceptor)
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    @Singleton
    @Provides
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        val retrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.API_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(okHttpClient)
            .build()
        return retrofit
    }

    @Singleton
    @Provides
    fun provideApiService(retrofit: Retrofit): AppEndPoint {
        return retrofit.create(AppEndPoint::class.java)
    }


    // Client without the GlobalResponseInterceptor
    @WithoutLogoutInterceptor
    @Singleton
    @Provides
    fun provideOkHttpWithoutInterceptor(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        // Only this client adds DownloadProgressInterceptor. It has no Chucker interceptor, and
        // its timeouts match those of the default client.
        return OkHttpClient.Builder()
            .addInterceptor(DownloadProgressInterceptor())
            .addNetworkInterceptor(interceptor)
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    @WithoutLogoutInterceptor
    @Singleton
    @Provides
    fun provideRetrofitForWithoutLogoutInterceptor(@WithoutLogoutInterceptor okHttpClient: OkHttpClient): Retrofit {
        // The qualifier on the parameter is required: without it, Dagger would pass the
        // unqualified client and the calls would run through GlobalResponseInterceptor.
        val retrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.API_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(okHttpClient)
            .build()
        return retrofit
    }
    /**
     * Both AppEndPoint bindings target API_URL and differ only in which OkHttpClient carries their
     * calls.
     */
    @WithoutLogoutInterceptor
    @Singleton
    @Provides
    fun provideApiServiceForWithoutLogoutInterceptor(@WithoutLogoutInterceptor retrofit: Retrofit): AppEndPoint {
        return retrofit.create(AppEndPoint::class.java)
    }






    // Postcode lookup client, qualified with @PostCodeInterceptor
    @PostCodeInterceptor
    @Singleton
    @Provides
    fun providePostCodeClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        // This client sets no timeouts, so OkHttp's default timeouts apply.
        return OkHttpClient.Builder()
            .addNetworkInterceptor(interceptor)
            .build()
    }

    @PostCodeInterceptor
    @Singleton
    @Provides
    fun providePostCodeRetrofit(@PostCodeInterceptor okHttpClient: OkHttpClient): Retrofit {
        val retrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.IDEAL_POST_CODE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(okHttpClient)
            .build()
        return retrofit
    }

    /**
     * The endpoint itself is unqualified, because IdealPostCodeEndPoint has only one binding; only
     * its Retrofit and client carry the qualifier.
     */
    @Singleton
    @Provides
    fun providePostCodeEndPoint(@PostCodeInterceptor retrofit: Retrofit): IdealPostCodeEndPoint {
        return retrofit.create(IdealPostCodeEndPoint::class.java)
    }


    // To get blog post api

    @BlogInterceptor
    @Singleton
    @Provides
    fun provideBlogClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        return OkHttpClient.Builder()
            .addNetworkInterceptor(interceptor)
            .build()
    }

    @BlogInterceptor
    @Singleton
    @Provides
    fun provideBlogRetrofit(@BlogInterceptor okHttpClient: OkHttpClient): Retrofit {
        val retrofit = Retrofit.Builder()
            .baseUrl(BuildConfig.BLOG_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(okHttpClient)
            .build()
        return retrofit
    }

    @Singleton
    @Provides
    fun providePostClient(@BlogInterceptor retrofit: Retrofit): BlogEndPoint {
        return retrofit.create(BlogEndPoint::class.java)
    }

}
