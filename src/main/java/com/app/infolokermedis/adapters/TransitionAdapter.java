/*
 * Gives every Transition.TransitionListener callback an empty body, so a subclass overrides only
 * the events it reacts to. Any event it leaves alone then does nothing.
 */
package com.app.infolokermedis.adapters;

import android.transition.Transition;

// Lets a listener override only the transition events that it needs
public class TransitionAdapter implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
