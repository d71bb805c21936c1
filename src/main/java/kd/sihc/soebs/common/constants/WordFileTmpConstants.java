/*
 * Points the public-notice and issue-document use-scene ids at the publicity and out-message keys
 * of TempManageConstants.
 */
package kd.sihc.soebs.common.constants;

/**
 * Word 文件模板：公示、发文场景的业务模板所用的使用场景
 */
public interface WordFileTmpConstants {

    Long USESCENE_PUBLIC_NOTICE = TempManageConstants.PUBLICITY_KEY;

    Long USESCENE_ISSUE_DOCUMENT = TempManageConstants.OUTMESSAGE_KEY;
}
