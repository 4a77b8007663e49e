package com.ixvara.frameviedoview;

public final class R {
  private R() {}

  public static final class string {
    public static final int slf4android_email_extra_text = 2131821002;
    public static final int slf4android_email_subject = 2131821003;

    private string() {}
  }
}
