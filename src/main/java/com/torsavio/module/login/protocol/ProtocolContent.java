/*
 * Mutable holder for protocol text that carries a styled SpannableStringBuilder and a plain String
 * side by side. Both start as null and are set independently, and the getters return the stored
 * references as they are.
 */
package com.torsavio.module.login.protocol;

import android.text.SpannableStringBuilder;

import androidx.annotation.Nullable;

public final class ProtocolContent {


  @Nullable
  private SpannableStringBuilder spannableText;

  @Nullable
  private String text;

  @Nullable
  public final SpannableStringBuilder getSpannableText() {
    return spannableText;
  }

  public final void setSpannableText(@Nullable SpannableStringBuilder spannableStringBuilder) {
    this.spannableText = spannableStringBuilder;
  }

  @Nullable
  public final String getText() {
    return text;
  }

  public final void setText(@Nullable String s) {
    this.text = s;
  }
}
