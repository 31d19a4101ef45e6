/*
 * Static one-line helpers that forward calls to app bar, text input, autofill, stream and optional
 * methods, taking the receiver as the first argument. They share no state and need no call order.
 */
package com.google.common.base;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.stream.BaseStream;

public final /* synthetic */ class Internal$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    public static /* synthetic */ AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    /**
     * OptionalInt.of always yields a present value, so this helper never returns an empty
     * optional.
     */
    public static /* synthetic */ OptionalInt m(int i) {
        return OptionalInt.of(i);
    }

    public static /* synthetic */ OptionalLong m(long l) {
        return OptionalLong.of(l);
    }

    public static /* synthetic */ void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }

    public static /* synthetic */ void m(BaseStream baseStream) {
        baseStream.close();
    }

    /**
     * Has the same parameters as the m above but forwards to the virtual-structure call, so it
     * needs a distinct name.
     */
    public static /* synthetic */ void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i);
    }
}
