/*
 * Dagger factory that builds a DialogManager from the Context supplied by the provider. Each get
 * or newInstance call asks the provider again and returns a new manager, and the factory caches
 * nothing.
 */
package com.duowan.yytvmain.ui;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DialogManagerFactory implements Factory<DialogManager> {
    private final Provider<Context> contextProvider;

    public DialogManagerFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public DialogManager get() {
        return newInstance();
    }

    public static DialogManagerFactory create(Provider<Context> contextProvider) {
        return new DialogManagerFactory(contextProvider);
    }

    public DialogManager newInstance() {
        return new DialogManager(contextProvider.get());
    }
}
