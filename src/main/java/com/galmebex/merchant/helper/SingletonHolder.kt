package com.galmebex.merchant.helper

/**
 * A singleton holder which requires parameters to create the singleton instance.
 * The creator is a lambda which takes arbitrary parameters and returns the singleton instance.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T)
{
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    /**
     * Creates the singleton instance if it does not exist yet and returns it.
     */
    fun getInstance(arg: A): T
    {
        val i = instance
        if (i != null)
            return i

        // The second read inside the lock stops two threads that both saw null from each creating
        // an instance.
        return synchronized(this) {
            val i2 = instance
            if (i2 != null)
            {
                i2
            } else
            {
                val created = creator!!.invoke(arg)
                instance = created
                // After the first call the creator is dropped so whatever it captures can be
                // freed. Later arguments are ignored.
                creator = null
                created
            }
        }
    }
}
