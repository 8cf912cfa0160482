package com.obribex.tvsche

import android.media.MediaFormat
import android.media.MediaPlayer
import android.os.Looper
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.privania.radioplayer.RadioPlayerMgr
import com.privania.radioplayer.data.RadioConst
import com.privania.radioplayer.player.XwBasePlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException
import java.time.Duration

/**
 * J16: the radio player library as a host screen calls it (RadioPlayerMgr), against the stand-in
 * server's ICY streams. MediaPlayer (type 31) is Robolectric's shadow; ExoPlayer (type 33) gets a
 * decoder that passes silence on, as the host has none.
 */
@RunWith(RobolectricTestRunner::class)
class RadioPlayerTest {
    private val states = ArrayList<Pair<Int, Int>>()
    private val titles = ArrayList<String?>()
    private val errors = ArrayList<Int>()
    private val mgr = RadioPlayerMgr()
    private val radioJson = File(StandInServer.overrideDir, "radio.json")

    private fun url(name: String) = "http://localhost:${StandInServer.port}/media/$name"

    @Before
    fun setUp() {
        StandInServer.start()
        mgr.Initialized(RuntimeEnvironment.getApplication())
        mgr.setOnRadioMgrListener(object : RadioPlayerMgr.OnRadioMgrListener {
            override fun onStateChanged(_nState: Int, _nSeq: Int) { states.add(_nState to _nSeq) }
            override fun onTitleChanged(_strTitle: String?) { titles.add(_strTitle) }
            override fun onErrorListener(_nPlayType: Int, _nWhat: Int, _nExtra: Int, strMessage: String) { errors.add(_nPlayType) }
        })
    }

    @After
    fun tearDown() {
        mgr.onDestroyed()
        radioJson.delete()
    }

    /**
     * Each type plays the stream it is given and reports its state with the seq; 31 and 32 report
     * the stream's ICY title (quotes, ';' and '=' inside it, Korean text); a new play stops the
     * player before it; a missing stream comes back as an error of its player type.
     */
    @Test
    fun playsStreamsWithEachPlayerType() {
        val title1 = "Rock 'n' Roll; Part=2 - 봄날"
        radioJson.writeText("""{"radio1": ["$title1"], "radio2": ["밤편지"]}""")
        assertTrue(mgr.play(url("radio1.mp3"), 32, 1))
        assertTrue(AppHost.drive { titles.lastOrNull() == title1 })
        assertEquals(XwBasePlayer.STATE_PLAY to 1, states.last())

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("radio2.mp3")), ShadowMediaPlayer.MediaInfo(Int.MAX_VALUE, 0))
        assertTrue(mgr.play(url("radio2.mp3"), 31, 2))
        assertTrue(AppHost.drive { titles.lastOrNull() == "밤편지" })
        assertTrue(states.contains(XwBasePlayer.STATE_PLAY to 2))
        assertEquals(XwBasePlayer.STATE_STOP, mgr.vitamioPlayer.state)

        val mp3 = MediaFormat.createAudioFormat("audio/mpeg", 44100, 1)
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build())
        ShadowMediaCodec.addDecoder("test.mp3", ShadowMediaCodec.CodecConfig(4096, 4608) { input, output ->
            input.position(input.limit())
            output.put(ByteArray(4608))
        })
        MediaCodecUtil.clearDecoderInfoCache() // ExoPlayer keeps the codecs an earlier test found
        assertTrue(mgr.play(url("radio1.mp3"), 33, 3))
        assertTrue(AppHost.drive { states.contains(XwBasePlayer.STATE_PLAY to 3) })
        assertEquals(XwBasePlayer.STATE_STOP, mgr.defaultPlayer.state)

        assertTrue(mgr.play(url("missing.aac"), 33, 4))
        assertTrue(AppHost.drive { errors.isNotEmpty() && mgr.state == XwBasePlayer.STATE_STOP })
        assertEquals(listOf(33), errors)
    }

    /** radio1 played with player type 31 (MediaPlayer) under [seq]; the MediaPlayers made from here on. */
    private fun playRadio1OnMediaPlayer(seq: Int): ArrayList<ShadowMediaPlayer> {
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("radio1.mp3")), ShadowMediaPlayer.MediaInfo(Int.MAX_VALUE, 0))
        mgr.play(url("radio1.mp3"), 31, seq)
        shadowOf(Looper.getMainLooper()).idle()
        return players
    }

    /** A stream lost while it plays is tried again every 1500 ms, RECONNTED_MAX_COUNT times at most. */
    @Test
    fun lostStreamIsRetriedUpToTheLimit() {
        val players = playRadio1OnMediaPlayer(5)
        assertEquals(XwBasePlayer.STATE_PLAY, mgr.state)

        // The stream breaks and the station stays out of reach: the first retry comes 1500 ms later.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url("radio1.mp3")), IOException("unreachable"))
        players.last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertEquals(1, errors.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(1 + RadioConst.RECONNTED_MAX_COUNT, errors.size)
        assertEquals(XwBasePlayer.STATE_STOP, mgr.state)
    }

    /** The host screen goes while a title poll runs and a retry waits: neither goes on. */
    @Test
    fun destroyedManagerStopsItsTitlePollAndItsQueuedRetry() {
        val players = playRadio1OnMediaPlayer(6)
        val poll = mgr.infoThread!!
        players.last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0)
        val created = players.size
        mgr.onDestroyed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(created, players.size)
        poll.join(15000)
        assertFalse(poll.isAlive)
    }
}
