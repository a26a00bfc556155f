package abe.imodel;

/**
 * One entry of upload!getPrivilegeList. Nothing reads its fields yet, so it declares none.
 */
public class UserPowerBean extends BaseBean {
}
