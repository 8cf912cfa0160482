package com.obribex.tvsche

import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files

/**
 * Runs the stand-in server (stubs/server/StandInServer.java) as a subprocess for tests: one per
 * JVM, on one port, kept in system properties because Robolectric loads this class once per
 * sandbox. The app's URLs are fixed when AppConfig loads, so the port is the system property
 * tvsche.server.port (MyEncoder reads it), set here before the app's classes load if the build
 * has not set it.
 *
 * Tests change the server's answers by writing data files into [overrideDir]: the server reads
 * them per request, laying a JSON object over the data file of the same name key by key
 * (e.g. app_run.json holding {"res_code": 3, "res_msg": "점검 중"}); files under overrideDir/www
 * come before the server's own.
 */
object StandInServer {

    val port: Int
        get() = jvmWide("tvsche.server.port") { ServerSocket(0).use { it.localPort }.toString() }.toInt()

    val overrideDir: File
        get() = File(jvmWide("tvsche.server.override") { Files.createTempDirectory("stand-in").toString() })

    private val process: ProcessHandle?
        get() = System.getProperty("tvsche.server.pid")?.let { ProcessHandle.of(it.toLong()).orElse(null) }

    /** Starts the server unless it runs, and waits until it answers. */
    fun start() {
        if (process?.isAlive == true) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        val server = ProcessBuilder(java, "stubs/server/StandInServer.java", port.toString(), overrideDir.path)
            .redirectErrorStream(true)
            .redirectOutput(File(overrideDir.parentFile, overrideDir.name + ".log"))
            .start()
        System.setProperty("tvsche.server.pid", server.pid().toString())
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        val deadline = System.currentTimeMillis() + 60000
        while (true) {
            try {
                Socket("localhost", port).close()
                return
            } catch (e: IOException) {
                check(server.isAlive && System.currentTimeMillis() < deadline) { "stand-in server did not start on port $port" }
                Thread.sleep(200)
            }
        }
    }

    /** Stops the server (what it stored is lost); the next start begins afresh on the same port. */
    fun stop() {
        process?.let {
            it.destroy()
            it.onExit().get()
        }
    }

    private fun jvmWide(name: String, init: () -> String): String = synchronized(System.getProperties()) {
        System.getProperty(name) ?: init().also { System.setProperty(name, it) }
    }
}
