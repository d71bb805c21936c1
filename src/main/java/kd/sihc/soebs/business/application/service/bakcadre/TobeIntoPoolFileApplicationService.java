/*
 * Records party committee meeting details on files waiting to enter the pool, then hands the files
 * to the domain service to update their status. The single path gives every file the form's
 * conclusion. The batch path takes each file's conclusion from the form entry row whose id equals
 * the file id. Both copy the same meeting fields from the form before the status update runs.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 待入池人员：录入党委会信息
 */
public class TobeIntoPoolFileApplicationService {

    private static final TobeIntoPoolFileApplicationService INSTANCE = new TobeIntoPoolFileApplicationService();

    /**
     * The domain service is resolved once through ServiceFactory when the singleton is built.
     */
    private final TobeIntoPoolFileDomainService domainService = ServiceFactory.getService(TobeIntoPoolFileDomainService.class);

    public static TobeIntoPoolFileApplicationService getInstance() {
        return INSTANCE;
    }

    /** 单条录入：表单上的会议信息写入各条记录 */
    public void updatePtyCmmteInfoSingle(List<DynamicObject> files, DynamicObject form) {
        // Every file gets the same conclusion from the form's meetconclusion field.
        files.forEach(file -> setMeetInfo(file, form, form.getString("meetconclusion")));
        domainService.updateFilesStatus(files);
    }

    /** 批量录入：会议信息写入各条记录，会议结论取该记录所在分录行的 results */
    public void updatePtyCmmteInfoMulit(List<DynamicObject> files, DynamicObject form) {
        // Rows with a null result are filtered out because Collectors.toMap throws on null values.
        // On duplicate row ids the first result wins.
        Map<Long, String> results = form.getDynamicObjectCollection("entryentity").stream()
                .filter(row -> row.getString("results") != null)
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getString("results"), (v1, v2) -> v1));
        // A file with no matching entry row gets a null conclusion but still receives the other
        // meeting fields.
        files.forEach(file -> setMeetInfo(file, form, results.get(file.getLong("id"))));
        domainService.updateFilesStatus(files);
    }

    /**
     * Only the conclusion varies per file. Location, subject, time and the party note are copied
     * from the form for every file.
     */
    private void setMeetInfo(DynamicObject file, DynamicObject form, String conclusion) {
        file.set("meetconclusion", conclusion);
        file.set("meetlocation", form.get("meetlocation"));
        file.set("meetsubject", form.get("meetsubject"));
        file.set("meettime", form.get("meettime"));
        file.set("partyillustrate", form.get("partyillustrate"));
    }
}
