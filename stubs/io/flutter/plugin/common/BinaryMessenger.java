// Stand-in for Flutter's BinaryMessenger: messages are method calls handed over in process.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** The Dart side's way in: sends a call on a channel. */
  void send(String channel, MethodCall call, MethodChannel.Result result);
}
