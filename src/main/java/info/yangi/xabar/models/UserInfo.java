package info.yangi.xabar.models;

/**
 * Body of the backend's user registration call.
 */
public class UserInfo {
}
