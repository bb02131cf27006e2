package com.dorritro.lib.core.utils

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-off events: each value set is delivered once, not again to an observer that
 * comes back (after a rotation, say). A value set off the main thread (view models set it from
 * their IO coroutines) is posted.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    /**
     * Set by each main-thread setValue and cleared by the first observer that takes the value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) {
            // Only one observer receives each value. With several registered, the rest get
            // nothing.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        }
    }

    override fun setValue(value: T?) {
        // postValue comes back through setValue on the main thread, which then sets pending.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postValue(value)
            return
        }
        pending.set(true)
        super.setValue(value)
    }
}
