package com.galmebex.merchant

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app as a phone would, against the API stand-in, from a file of steps (one a line):
 * `tap NAME` (a view's id name, its text or its description; `tap NAME @ TEXT`: the NAME next to TEXT), `type NAME TEXT`, `back`, `wait [MS]`,
 * `scan TEXT`, `link TEXT` (taps a link in a text), `pull NAME` (pulls a list to refresh), `allow` / `deny` (the last permission request), `push KEY=VALUE ...`, `notification N` (taps the N-th system notification shown, from 0), `photo` (the camera app the app opened takes a picture),
 * `launch` (taps the app's icon: a closed app starts again). After the launch and after each step it writes NN.png (the screen, blank once the app is closed)
 * and NN.txt (the texts it shows) into the folder `out`. The API stand-in starts from the seed file `seed`. Run it as the README says:
 * mvn -B test -Dtest=PhoneRunner -Dsteps=steps/login.txt -Dout=target/phone [-Dseed=stubs/seed.json]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PhoneRunner {
    @Test
    fun run() {
        val steps = File(System.getProperty("steps", "steps/login.txt")).readLines()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        val out = File(System.getProperty("out", "target/phone"))
        out.mkdirs()
        val phone = Phone(Server.fresh(File(System.getProperty("seed", "stubs/seed.json")))).launch()
        save(phone, out, 0, "launch")
        steps.forEachIndexed { index, step ->
            val (verb, rest) = (step.split(" ", limit = 2) + "").let { it[0] to it[1] }
            when (verb) {
                "tap" -> if (" @ " in rest) rest.split(" @ ").let { phone.tapIn(it[1], it[0]) } else phone.tap(rest)
                "type" -> rest.split(" ", limit = 2).let { phone.type(it[0], it.getOrElse(1) { "" }) }
                "back" -> phone.back()
                "wait" -> { Thread.sleep(rest.toLongOrNull() ?: 1000); phone.settle() }
                "scan" -> phone.scan(rest)
                "link" -> phone.tapLink(rest)
                "pull" -> phone.pull(rest)
                "allow" -> phone.allow()
                "deny" -> phone.deny()
                "push" -> phone.push(rest.split(" ").associate { it.substringBefore("=") to it.substringAfter("=") })
                "notification" -> phone.notification(rest.toInt())
                "photo" -> phone.photo()
                // The icon brings an open app to the front as it was; a closed one starts from its launcher activity.
                "launch" -> if (phone.closed) phone.launch() else phone.settle()
                else -> error("unknown step: $step")
            }
            save(phone, out, index + 1, step)
        }
    }

    private fun save(phone: Phone, out: File, index: Int, step: String) {
        val name = "%02d".format(index)
        val texts = phone.texts()
        phone.screenshot(File(out, "$name.png"))
        File(out, "$name.txt").writeText("> $step\n$texts\n")
        println("> $step\n$texts")
    }
}
