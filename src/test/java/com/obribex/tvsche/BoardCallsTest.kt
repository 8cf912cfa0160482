/*
 * Runs NetRetrofit's board calls end to end against StandInServer inside Robolectric. setUp starts
 * the server, launches the app through AppHost and drives the main looper until the app's start
 * has stored a community service key, which the calls send. Each call goes through answer: it
 * hands Retrofit a callback, drives the looper until that callback fires, and returns the parsed
 * body. The test writes the login key from each sign-in to AppPreference itself, so every later
 * call acts as whichever user's key was stored last.
 */
package com.obribex.tvsche

import com.obribex.tvsche.model.netVo.NetResAction
import com.obribex.tvsche.model.netVo.NetResCommunityList
import com.obribex.tvsche.model.netVo.NetResLogin
import com.obribex.tvsche.preference.AppPreference
import com.obribex.tvsche.retrofit.NetRetrofit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * J18: NetRetrofit's board calls against the stand-in server, after the app's start has stored
 * its user and service keys; the login key is kept as a host screen would keep it.
 */
@RunWith(RobolectricTestRunner::class)
class BoardCallsTest {
    /**
     * The application context, used for every NetRetrofit call and every AppPreference read or
     * write.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The server has to be up before the launch, because the app's start asks it for the keys;
        // the wait ends once readCommServiceKey stops returning an empty string, or after 30 s.
        StandInServer.start()
        AppHost.launch()
        AppHost.drive(30000) { AppPreference.readCommServiceKey(app) != "" }
    }

    /** The callback's body, once the answer has come back on the main thread. */
    private fun <T> answer(call: (Callback<T>) -> Unit): T {
        // Set only from the callback, which runs while AppHost.drive turns the main looper, so
        // both are read after drive returns.
        var response: Response<T>? = null
        var failure: Throwable? = null
        call(object : Callback<T> {
            override fun onResponse(c: Call<T>, r: Response<T>) { response = r }
            override fun onFailure(c: Call<T>, t: Throwable) { failure = t }
        })
        // Waits up to 15 s; a failure is rethrown as the test's error, and a reply with no body
        // ends in a NullPointerException at the !! below.
        AppHost.drive(15000) { response != null || failure != null }
        failure?.let { throw it }
        return response!!.body()!!
    }

    /** Sign-in in both forms, user info, writing, listing by pages, deleting and log-out. */
    @Test
    fun boardCallsComeBackParsed() {
        // The string form of signIn (id, login type "2", nickname, photo URL); the reply echoes
        // the type as the number 2 with res_code 0.
        val login = answer<NetResLogin> { NetRetrofit.signIn(app, "kakao-1", "2", "별님", "http://photo/me.png", it) }
        assertEquals(listOf(0, 2, "별님", "http://photo/me.png"), listOf(login.res_code, login.login_type, login.nickname, login.user_photo))
        AppPreference.writeLoginKey(app, login.login_key)
        assertEquals("별님", answer<NetResLogin> { NetRetrofit.getUserInfo(app, 2, it) }.nickname)

        // Two writes in a row: the count reported after the second is one more than the first's,
        // e.g. "1" then "2".
        val first = answer<NetResAction> { NetRetrofit.sendCommunity(app, "첫 글", it) }
        val second = answer<NetResAction> { NetRetrofit.sendCommunity(app, "둘째 글", it) }
        assertEquals(listOf("write", first.comm_cnt.toInt() + 1), listOf(second.action, second.comm_cnt.toInt()))
        // Page "1" with a null key holds only the newest post, so the list runs newest first, one
        // post to a page, and the post carries its writer's login key.
        val page = answer<NetResCommunityList> { NetRetrofit.getCommunityList(app, "1", null, it) }
        val post = page.arrCommunity.single()
        assertEquals(listOf(second.cmm_seq, "둘째 글", "별님", login.login_key), listOf(post.cmm_id, post.contents, post.nickname, post.login_key))
        // Passing back the first page's nKey continues after it and yields the older post.
        val next = answer<NetResCommunityList> { NetRetrofit.getCommunityList(app, "1", page.nKey, it) }
        assertEquals(first.cmm_seq, next.arrCommunity.single().cmm_id)

        // The count after the delete equals the count after the first write, one post fewer than
        // before the delete.
        val deleted = answer<NetResAction> { NetRetrofit.deleteCommunity(app, first.cmm_seq, it) }
        assertEquals(listOf(0, "delete", first.comm_cnt), listOf(deleted.res_code, deleted.action, deleted.comm_cnt))

        // The other signIn overload uploads a multipart part named photo_image; the reply's
        // user_photo is a path that getFile serves, and the uploaded bytes come back unchanged.
        val photo = MultipartBody.Part.createFormData("photo_image", "me.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType()))
        val photoLogin = answer<NetResLogin> { NetRetrofit.signIn(app, "1", "사진", photo, it) }
        assertEquals(listOf(0, 1, "사진"), listOf(photoLogin.res_code, photoLogin.login_type, photoLogin.nickname))
        val stored = answer<ResponseBody> { NetRetrofit.getService().getFile(photoLogin.user_photo).enqueue(it) }
        assertArrayEquals(byteArrayOf(1, 2, 3), stored.bytes())

        // Once signed out, the stored key is unknown to the server, so getUserInfo answers 2, as
        // for any unknown login.
        assertEquals(0, answer<NetResLogin> { NetRetrofit.signOut(app, it) }.res_code)
        assertEquals(2, answer<NetResLogin> { NetRetrofit.getUserInfo(app, 2, it) }.res_code)
    }

    /** Error replies: unknown login (2), missing field (1), unknown post (3), someone else's post (4). */
    @Test
    fun boardErrorsComeBackParsed() {
        // A key the server never issued; reads and writes with it both answer 2.
        AppPreference.writeLoginKey(app, "L-unknown")
        assertEquals(2, answer<NetResLogin> { NetRetrofit.getUserInfo(app, 2, it) }.res_code)
        assertEquals(2, answer<NetResAction> { NetRetrofit.sendCommunity(app, "글", it) }.res_code)

        val owner = answer<NetResLogin> { NetRetrofit.signIn(app, "owner", "2", "주인", "", it) }
        AppPreference.writeLoginKey(app, owner.login_key)
        // Empty contents count as a missing field, so 1.
        assertEquals(1, answer<NetResAction> { NetRetrofit.sendCommunity(app, "", it) }.res_code)
        val post = answer<NetResAction> { NetRetrofit.sendCommunity(app, "주인의 글", it) }
        // No post has this id, so 3.
        assertEquals(3, answer<NetResAction> { NetRetrofit.deleteCommunity(app, "99999", it) }.res_code)

        // A second user now holds the stored key, so deleting the owner's post is refused with 4
        // and an empty action.
        val guest = answer<NetResLogin> { NetRetrofit.signIn(app, "guest", "2", "손님", "", it) }
        AppPreference.writeLoginKey(app, guest.login_key)
        val refused = answer<NetResAction> { NetRetrofit.deleteCommunity(app, post.cmm_seq, it) }
        assertEquals(listOf(4, ""), listOf(refused.res_code, refused.action))
    }
}
