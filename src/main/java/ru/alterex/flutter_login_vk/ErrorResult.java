/*
 * Holds the code, message and details for a Flutter method-channel error reply. Each static
 * factory fixes the code string for one kind of failure, and apiError builds its details from a VK
 * SDK error through Results.error.
 */
package ru.alterex.flutter_login_vk;

import com.vk.sdk.api.VKError;

public class ErrorResult {

    /**
     * Passed as the error code argument of MethodChannel.Result.error by VkLoginCallback.
     */
    String code;
    String message;
    Object details;

    public ErrorResult(String code, String message, Object details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public static ErrorResult invalidArgs(String message, Object details) {
        return new ErrorResult("INVALID_ARGS", message, details);
    }

    public static ErrorResult interrupted(String message, Object details) {
        return new ErrorResult("INTERRUPTED", message, details);
    }

    public static ErrorResult invalidResult(String message, Object details) {
        return new ErrorResult("INVALID_RESULT", message, details);
    }

    public static ErrorResult apiError(String message, VKError error) {
        return new ErrorResult("API_ERROR", message, Results.error(error));
    }
}
