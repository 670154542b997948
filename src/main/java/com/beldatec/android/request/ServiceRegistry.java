/*
 * initAll constructs each request-handling singleton up front, in one call, rather than on first
 * use.
 */
package com.beldatec.android.request;

/**
 * 初始化所有service
 */
public class ServiceRegistry{

    /**
     * For the services shown, getInstance creates the instance only when none exists yet, so a
     * repeated call returns the same object and builds nothing new.
     */
    public static void initAll(){

    	// Return values are ignored, since the calls are made only for the construction done
    	// inside getInstance. A service left out of this list is built only when something first
    	// calls its getInstance.
    	LoginService.getInstance();
    	DictionariesLogic.getInstance();
        SendFreeRequest.getInstance();
        TaskRequester.getInstance();
        MineInfoService.getInstance();
        ExperienceHandler.getInstance();
        AccountInfoHandler.getInstance();
        RegistHandler.getInstance();
        CertificationLogic.getInstance();
        DraftLogic.getInstance();
        RetrievePasswdHandler.getInstance();
        BannerDictionaryService.getInstance();
        FastLoginService.getInstance();
        SendRewardRequester.getInstance();
        IndustryService.getInstance();
        TaskListHandler.getInstance();
        TaskDetailsHandler.getInstance();
        FreeListService.getInstance();
        FreeDetailsService.getInstance();
        DraftLogic.getInstance();
        JobService.getInstance();
        ConcernLogic.getInstance();
        SendListRequester.getInstance();
        ApplyRequester.getInstance();
        ReceiveListHandler.getInstance();
        FreeApplyService.getInstance();
        WaitSureListRequester.getInstance();
        WaitPayHandler.getInstance();
        AuditingListRequester.getInstance();
        WaitEvaluateHandler.getInstance();
        TaskApplicantRequester.getInstance();
        FreeApplicantListService.getInstance();
        BillService.getInstance();
        RoleDictHandler.getInstance();
        AccountSecurityService.getInstance();
        MsgsService.getInstance();
        SysMsgRequester.getInstance();
        FeedbackService.getInstance();
        RollInRequest.getInstance();
        BankCardService.getInstance();
        RollOutRequest.getInstance();
        TaskApplyHandler.getInstance();
        Job2Service.getInstance();
        AssessRequester.getInstance();
        SynopsisRequester.getInstance();
        BalPayRequester.getInstance();
        UpdateChecker.getInstance();
        HealthyManageExamService.getInstance();
        CertificateQueryRequester.getInstance();
        ExamSignUpLogic.getInstance();
    }

}
