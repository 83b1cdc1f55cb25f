/*
 * Reports the fixed platform target name, returning the string forge on every call.
 */
package architectury_inject_aiadmincompanion_common_538bc3654a6a4f62950e8d832aba31ac_f9611ea93e9371bbdad669637d893a7811e3d7fc7832ddad1b4fd2d03c073629AIAdminCompanion330devjar;

public final class PlatformMethods {
  public static String getCurrentTarget() {
    return "forge";
  }
}
