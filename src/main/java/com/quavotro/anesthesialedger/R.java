package com.quavotro.anesthesialedger;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher_foreground = 2130968582;
    private drawable() {}
  }

  public static final class string {
    public static int app_name = 2131230721;
    private string() {}
  }

  public static final class style {
    public static int Theme_AnesthesiaLedger = 2131296266;
    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131427328;
    public static int data_extraction_rules = 2131427329;
    public static int file_paths = 2131427330;
    private xml() {}
  }
}
