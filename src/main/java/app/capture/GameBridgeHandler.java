/*
 * Answers calls that arrive from Flutter over a method channel by acting on the host activity and
 * returning a value through the channel's result. An index given at construction picks the
 * handler's role. Index 0 answers only the initial deep-link query. Any other index serves a
 * larger set of commands: opening store, browser and settings pages, checking for and launching
 * game packages, picking an image, installing a downloaded APK, and driving the floating overlay
 * service through its static instance and running flag. Every command that is handled answers its
 * result exactly once, and unknown or missing method names end in notImplemented.
 */
package app.capture;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galdavio.galdavio_app.MainActivity;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * Each channel gets its own instance, and all of them share the activity's mutable fields: the
 * pending deep link, the pending picker result, the package names and the picker request code.
 */
public final class GameBridgeHandler implements MethodChannel.MethodCallHandler {
  /**
   * Used as both the Android Context and the owner of the shared state, so the handler must not
   * outlive the activity it was built with.
   */
  public final MainActivity context;

  /**
   * Selects the command set. 0 means the deep-link channel, and any other value means the full
   * command set. Nothing else reads it.
   */
  public final int index;

  /**
   * The index is fixed for the handler's lifetime, so each channel that needs a different role
   * registers its own instance.
   */
  public GameBridgeHandler(MainActivity cxt, int idx) {
    this.index = idx;
    this.context = cxt;
  }


  @Override
  public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
    // Case 0 always returns on its own, so only the default branch can reach the shared
    // notImplemented at the end.
    switch (this.index) {
      case 0:
        if (Intrinsics.areEqual(call.method, "getInitialLink")) {
          String link = null;
          // A link stored on the activity takes precedence over the launch intent's data. With no
          // stored link and no data, the result is null.
          if (context.pendingDeepLink != null) {
            link = context.pendingDeepLink;
          } else {
            final android.content.Intent intent = context.getIntent();
            if (intent != null) {
              final android.net.Uri uri = intent.getData();
              if (uri != null) {
                link = uri.toString();
              }
            }
          }
          // The stored link is cleared after it is read, so it is delivered only once. A later
          // call falls back to the launch intent's data URI.
          context.pendingDeepLink = null;
          result.success(link);
        } else {
          result.notImplemented();
        }
        return;

      default:
        try {
          String method = call.method;
          // A null method name breaks out to the notImplemented call after the switch.
          if (method == null)
            break;
          // Dispatches on the string's hash and then confirms with equals. A name whose hash
          // matches a case but whose text differs breaks out and is reported as not implemented.
          switch (method.hashCode()) {
            case -2060334365:
              if (method.equals("openPlayStore")) {
                String gameArg = (String) call.argument("game");
                // The match on "dls" ignores case, and a missing argument counts as "efootball".
                // Any value other than "dls" selects the activity's single configured package.
                String game = StringsKt.equals(gameArg == null ? "efootball" : gameArg, "dls", true)
                        ? "com.firsttouchgames.dls7" : context.konamiPackage;
                try {
                  android.content.Intent intent = new android.content.Intent(
                          android.content.Intent.ACTION_VIEW,
                          android.net.Uri.parse("market://details?id=" + game));
                  intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(intent);
                  result.success(true);
                } catch (Exception ignored) {
                  android.content.Intent intent = new android.content.Intent(
                          android.content.Intent.ACTION_VIEW,
                          android.net.Uri.parse(
                                  "https://play.google.com/store/apps/details?id=" + game));
                  intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(intent);
                  result.success(true);
                }
                return;
              }
              break;
            case -1588355216:
              if (method.equals("requestOverlayPermission")) {
                android.content.Intent intent = new android.content.Intent(
                        android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        android.net.Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // The result is true as soon as the settings screen is started. It does not mean
                // the permission was granted, so callers must check again with
                // checkOverlayPermission.
                result.success(true);
                return;
              }
              break;
            case -1580354914:
              if (method.equals("isGameInstalled")) {
                String game = (String) call.argument("game");
                if (game == null) game = "efootball";
                boolean installed;
                try {
                  // For "dls", the packages in gamePackages are probed in order and the first one
                  // that resolves counts. getPackageInfo throws for a package that is not
                  // installed, so each miss is swallowed and the loop moves on.
                  if (StringsKt.equals(game, "dls", true)) {
                    String found = null;
                    for (String pkg : context.gamePackages) {
                      try {
                        context.getPackageManager().getPackageInfo(pkg, 0);
                        found = pkg;
                        break;
                      } catch (Exception ex) { /* not installed */ }
                    }
                    installed = found != null;
                  } else {
                    try {
                      context.getPackageManager().getPackageInfo(context.konamiPackage, 0);
                      installed = true;
                    } catch (PackageManager.NameNotFoundException ex) {
                      installed = false;
                    }
                  }
                } catch (Exception ignored) {
                  installed = false;
                }
                result.success(installed);
                return;
              }
              break;
            case -1457314374:
              if (method.equals("pickImage")) {
                // Only one picker can be open at a time. A second call while a result is stored is
                // rejected at once, and the first caller still waits.
                if (context.pendingPicker != null) {
                  result.error("PICK_IN_PROGRESS", "A picker is already open", null);
                  return;
                }
                // The result is stored instead of being answered here. The activity must answer it
                // and clear the field when the chooser returns with pickImageRequest, or every
                // later pick is refused.
                context.pendingPicker = result;
                android.content.Intent intent = new android.content.Intent(
                        android.content.Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
                android.content.Intent chooser = android.content.Intent.createChooser(
                        intent, "Select profile photo");
                context.startActivityForResult(chooser, context.pickImageRequest);
                return;
              }
              break;
            case -1263203643:
              if (method.equals("openUrl")) {
                String url = (String) call.argument("url");
                if (url == null) url = "";
                // A missing URL is treated as empty, so null, "" and whitespace-only values all
                // return false without starting anything.
                if (StringsKt.isBlank(url)) {
                  result.success(false);
                } else {
                  try {
                    context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                            android.net.Uri.parse(url)).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
                    result.success(true);
                  } catch (Exception ignored) {
                    result.success(false);
                  }
                }
                return;
              }
              break;
            case -1225734770:
              if (method.equals("startOverlay")) {
                // Each cast needs the Dart value to arrive as that exact boxed type. For example,
                // a pot sent as a whole number arrives as Integer, the cast to Double throws, and
                // the outer catch answers UNEXPECTED_ERROR.
                Integer matchId = (Integer) call.argument("matchId");
                String roomCode = (String) call.argument("roomCode");
                String gameTitle = (String) call.argument("gameTitle");
                Double pot = (Double) call.argument("pot");
                String baseUrl = (String) call.argument("baseUrl");
                String token = (String) call.argument("token");
                String userId = (String) call.argument("userId");

                // Missing arguments take defaults, so startOverlay never receives null. A call
                // with no arguments starts match 0 with an empty room code, the title "Football",
                // pot 0.0, the built-in base URL, an empty token and an empty user id.
                int mId = matchId != null ? matchId : 0;
                String rc = roomCode != null ? roomCode : "";
                String gt = gameTitle != null ? gameTitle : "Football";
                double pt = pot != null ? pot : 0;
                String bu = baseUrl != null ? baseUrl : "https://app.example";
                String tk = token != null ? token : "";
                String uid = userId != null ? userId : "";

                context.startOverlay(mId, rc, gt, pt, bu, tk, uid);
                result.success(true);
                return;
              }
              break;
            case -1211699026:
              if (method.equals("hideOverlay")) {
                // The service publishes itself through a static field. When no service is alive,
                // the call does nothing but still reports true.
                FloatingOverlayService overlay = FloatingOverlayService.instance;
                if (overlay != null) overlay.hideHud();
                result.success(true);
                return;
              }
              break;
            case -1192583407:
              if (method.equals("openBrowserUrl")) {
                String apkUrl = (String) call.argument("url");
                // A missing URL falls back to the built-in download address. Unlike openUrl, there
                // is no blank check and no local catch, so a failure to start goes to the outer
                // catch.
                if (apkUrl == null) apkUrl = "https://app.example/efa-release.apk";
                android.content.Intent intent1 = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse(apkUrl));
                intent1.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
                result.success(true);
                return;
              }
              break;
            case -703128941:
              if (method.equals("showOverlay")) {
                FloatingOverlayService overlay = FloatingOverlayService.instance;
                if (overlay != null) overlay.showHud();
                result.success(true);
                return;
              }
              break;
            case -491996784:
              if (method.equals("openInstallPermissionSetting")) {
                // Per-app unknown-source settings exist only from API 26. Older devices get true
                // without any screen being shown.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                  android.content.Intent perm = new android.content.Intent();
                  perm.setAction(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                  perm.setData(android.net.Uri.parse("package:" + context.getPackageName()));
                  perm.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(perm);
                  result.success(true);
                } else {
                  result.success(true);
                }
                return;
              }
              break;
            case -215451879:
              if (method.equals("isOverlayRunning")) {
                // Reads the service's static running flag, so it can be true even when the HUD is
                // hidden.
                result.success(FloatingOverlayService.running);
                return;
              }
              break;
            case 121462449:
              if (method.equals("getApkCacheDir")) {
                // External cache storage can be unavailable and return null, so the internal cache
                // directory is used instead. A path is always returned.
                final java.io.File dir = context.getExternalCacheDir() != null
                        ? context.getExternalCacheDir()
                        : context.getCacheDir();
                result.success(dir.getAbsolutePath());
                return;
              }
              break;
            case 677170851:
              if (method.equals("minimizeApp")) {
                context.moveTaskToBack(true);
                result.success(true);
                return;
              }
              break;
            case 900412033:
              if (method.equals("installApk")) {
                String filePath = (String) call.argument("filePath");
                // Checks run in order: a path must be present, then the file must exist, then from
                // API 26 the app must be allowed to request installs. Each failure answers a
                // distinct error code.
                if (filePath != null) {
                  java.io.File apkFile = new java.io.File(filePath);
                  if (apkFile.exists()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                      boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                      // Without the install permission, the settings screen is opened and the call
                      // still fails with PERMISSION_NOT_GRANTED. The caller must retry after the
                      // user returns.
                      if (!canInstall) {
                        android.content.Intent perm = new android.content.Intent();
                        perm.setAction(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        perm.setData(android.net.Uri.parse("package:" + context.getPackageName()));
                        perm.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(perm);
                        result.error("PERMISSION_NOT_GRANTED", "Please allow installing unknown apps in Android Settings", null);
                        return;
                      }
                    }

                    // The second argument false makes the file readable by every user, not only
                    // the owner.
                    apkFile.setReadable(true, false);

                    // The authority is the application package plus ".fileprovider". A file
                    // outside that provider's configured paths makes getUriForFile throw, which
                    // ends in UNEXPECTED_ERROR.
                    android.net.Uri contentUri = androidx.core.content.FileProvider.getUriForFile(
                            context,
                            context.getApplicationContext().getPackageName() + ".fileprovider",
                            apkFile);

                    android.content.Intent installIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    installIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

                    java.util.List<android.content.pm.ResolveInfo> resInfoList =
                            context.getPackageManager().queryIntentActivities(installIntent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
                    // Read access to the content URI is granted to every activity that resolves
                    // the install intent, so whichever installer handles it can open the file.
                    for (android.content.pm.ResolveInfo resolveInfo : resInfoList) {
                      String packageName = resolveInfo.activityInfo.packageName;
                      context.grantUriPermission(packageName, contentUri, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    context.startActivity(installIntent);
                    // The result is true once the installer is started. It says nothing about
                    // whether the install finished.
                    result.success(true);
                  } else {
                    result.error("FILE_NOT_FOUND", "APK file does not exist at " + filePath, null);
                  }
                } else {
                  result.error("INVALID_PATH", "filePath is required", null);
                }
                return;
              }
              break;
            case 1051878911:
              if (method.equals("canRequestPackageInstalls")) {
                // Before API 26, installing from unknown sources was not granted per app, so true
                // is reported.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                  result.success(context.getPackageManager().canRequestPackageInstalls());
                } else {
                  result.success(true);
                }
                return;
              }
              break;
            case 1171815004:
              if (method.equals("toggleOverlay")) {
                FloatingOverlayService overlay = FloatingOverlayService.instance;
                if (overlay != null) {
                  // Flips the HUD, then reports the hudHidden flag as read after the call. With no
                  // service, the result is false.
                  if (overlay.hudHidden) {
                    overlay.showHud();
                  } else {
                    overlay.hideHud();
                  }
                  result.success(overlay.hudHidden);
                } else result.success(false);
                return;
              }
              break;
            case 1186364269:
              if (method.equals("getAppVersion")) {
                try {
                  int code;
                  String name;
                  // From API 33 the flags-object overload of getPackageInfo is used, and older
                  // versions use the int-flag overload. Both read the version the same way.
                  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    android.content.pm.PackageInfo info =
                            context.getPackageManager().getPackageInfo(context.getPackageName(),
                                    PackageManager.PackageInfoFlags.of(0));
                    // The long version code is cast to int, keeping only its low 32 bits. Devices
                    // before API 28 read the deprecated int field instead.
                    code = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
                            ? (int) info.getLongVersionCode() : info.versionCode;
                    String vn = info.versionName;
                    // A package with no version name reports the built-in fallback name.
                    name = vn != null ? vn : "1.2.2";
                  } else {
                    android.content.pm.PackageInfo info =
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    code = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
                            ? (int) info.getLongVersionCode() : info.versionCode;
                    String vn = info.versionName;
                    name = vn != null ? vn : "1.2.2";
                  }
                  result.success(MapsKt.mapOf(
                          new Pair<>("versionName", name),
                          new Pair<>("versionCode", code)
                  ));
                } catch (Throwable e) {
                  result.error("VERSION_ERROR", e.getMessage(), null);
                }
                return;
              }
              break;
            case 1564561054:
              if (method.equals("launchGameAndOverlay")) {
                String gameId = (String) call.argument("game");
                if (gameId == null) gameId = "efootball";

                Integer matchId = (Integer) call.argument("matchId");
                String roomCode = (String) call.argument("roomCode");
                String gameTitle = (String) call.argument("gameTitle");
                Double pot = (Double) call.argument("pot");
                String baseUrl = (String) call.argument("baseUrl");
                String token = (String) call.argument("token");
                String userId = (String) call.argument("userId");

                // Uses the same defaults as startOverlay, so both commands start the overlay with
                // identical values for missing arguments.
                int mId = matchId != null ? matchId : 0;
                String rc = roomCode != null ? roomCode : "";
                String gt = gameTitle != null ? gameTitle : "Football";
                double pt = pot != null ? pot : 0;
                String bu = baseUrl != null ? baseUrl : "https://app.example";
                String tk = token != null ? token : "";
                String uid = userId != null ? userId : "";

                // A non-empty room code is copied to the clipboard so the user can paste it inside
                // the game. A clipboard failure is only printed and does not stop the launch.
                if (rc.length() > 0) {
                  try {
                    ClipboardManager cb = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    cb.setPrimaryClip(ClipData.newPlainText("EFA Room Code", rc));
                  } catch (Exception cbErr) {
                    cbErr.printStackTrace();
                  }
                }

                // The overlay is started before the game is looked up, so it runs even when no
                // game can be launched.
                context.startOverlay(mId, rc, gt, pt, bu, tk, uid);

                String gamePkg = null;
                // The package lookup repeats isGameInstalled: first installed entry of
                // gamePackages for "dls", otherwise the single configured package. gamePkg stays
                // null when nothing resolves.
                if (StringsKt.equals(gameId, "dls", true)) {
                  for (String pkg : context.gamePackages) {
                    try {
                      context.getPackageManager().getPackageInfo(pkg, 0);
                      gamePkg = pkg;
                      break;
                    } catch (Exception ex) { /* not installed */ }
                  }
                } else {
                  String pkg = context.konamiPackage;
                  try {
                    context.getPackageManager().getPackageInfo(pkg, 0);
                    gamePkg = pkg;
                  } catch (Exception ex) { /* not installed */ }
                }

                if (gamePkg != null) {
                  Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(gamePkg);
                  // An installed package without a launcher activity yields a null intent and
                  // falls through to the not-launched path.
                  if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                    result.success(MapsKt.mapOf(
                            new Pair<>("launched", true),
                            new Pair<>("game", gamePkg)
                    ));
                    return;
                  }
                }
                // When no game can be started, the app is sent to the background so the overlay
                // stays visible. The result map then holds launched false and a reason.
                context.moveTaskToBack(true);
                result.success(MapsKt.mapOf(
                        new Pair<>("launched", false),
                        new Pair<>("reason", "Game not installed, minimized with overlay")
                ));
                return;
              }
              break;
            case 1614073367:
              if (method.equals("checkOverlayPermission")) {
                result.success(android.provider.Settings.canDrawOverlays(context));
                return;
              }
              break;
            case 1773578512:
              if (method.equals("isOverlayHidden")) {
                FloatingOverlayService overlay = FloatingOverlayService.instance;
                // Reports false when no service instance exists, which cannot be told apart from a
                // visible HUD.
                result.success(overlay != null ? overlay.hudHidden : false);
                return;
              }
              break;
            case 1918905838:
              if (method.equals("stopOverlay")) {
                // Stops the service by class. The result is true whether or not the service was
                // running.
                context.stopService(new Intent(context, FloatingOverlayService.class));
                result.success(true);
                return;
              }
              break;
            default:
              break;
          }
        } catch (Throwable error) {
          error.printStackTrace();
          result.error("UNEXPECTED_ERROR", error.getMessage(), null);
          return;
        }
        break;
    }

    // Reached for a missing or unknown method name.
    try {
      // Kept in its own try so that a failure while answering is still reported through
      // result.error.
      result.notImplemented();
    } catch (Throwable error) {
      error.printStackTrace();
      result.error("UNEXPECTED_ERROR", error.getMessage(), null);
    }
  }
}
