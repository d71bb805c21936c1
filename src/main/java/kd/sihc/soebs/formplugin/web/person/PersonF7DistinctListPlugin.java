/*
 * This plugin drives person and employee F7 lookup lists over an administrative-organization tree.
 * getCustomFilter builds one filter from the form's bill id, and setFilter adds it after the
 * parent's filters. When the list is not opened as a lookup, the results are restricted to id 0.
 * packageData blanks end-date cells that fall on or near the system maximum date.
 * beforeCreateListDataProvider skips the parent's provider for one combination of search
 * parameters. The two status-id sets are loaded once, when the class is initialized, and are
 * shared by every instance.
 */
package kd.sihc.soebs.formplugin.web.person;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.query.HRPersonF7AdminOrgTreeListNewPlugin;

public class PersonF7DistinctListPlugin extends HRPersonF7AdminOrgTreeListNewPlugin implements ItemClickListener {
	private static final Log LOGGER = LogFactory.getLog(PersonF7DistinctListPlugin.class);
	/**
	 * Ids of enabled labor-relation statuses whose period category is 1010; used as the filter for
	 * hrpi_personf7querylist.
	 */
	private static final Set<Long> LABORREL_STATUS = new HashSet<>();
	/**
	 * Ids of enabled labor-relation statuses whose period category is 1020; used as the filter for
	 * hrpi_employeequitf7list.
	 */
	private static final Set<Long> LABORREL_STATUS_STP;
	private static final Long LABRELSTATUSPRD_ING = 1010L;
	private static final Long LABRELSTATUSPRD_END = 1020L;
	private static final Long OTCLASSIFY_1010 = 1010L;
	private static final Long OTCLASSIFY_1020 = 1020L;

	// 加载启用的劳动关系状态值（按劳动关系状态分类1010和1020分别缓存）
	static {
		QFilter qFilter = new QFilter("labrelstatusprd", "in", new Long[]{LABRELSTATUSPRD_ING});
		QFilter enableFilter = new QFilter("enable", "=", "1");
		// The lookup goes through the cache, and only the id field is loaded because only the ids
		// are kept.
		Map<Object, DynamicObject> entityCfMap = BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus", "id", new QFilter[]{qFilter,enableFilter});

		if (!CollectionUtils.isEmpty(entityCfMap)) {
			entityCfMap.values().forEach(labrel -> LABORREL_STATUS.add(labrel.getLong("id")));
		}

		// This set is only assigned here, after the 1010 set has been filled.
		LABORREL_STATUS_STP = new HashSet<>();
		QFilter sFilter = new QFilter("labrelstatusprd", "=", LABRELSTATUSPRD_END);
		Map<Object, DynamicObject> stpMap = BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus", "id", new QFilter[]{sFilter,enableFilter});

		if (!CollectionUtils.isEmpty(stpMap)) {
			stpMap.values().forEach(labrel -> LABORREL_STATUS_STP.add(labrel.getLong("id")));
		}
	}

	public PersonF7DistinctListPlugin() {
		super(new OrgTreeModel(OrgTreeDynEnum.ADMIN_STRUCT.getDynEntity(), OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity(), false, true, false));
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs event) {
		super.preOpenForm(event);
		// Only list show parameters are checked; the caption is replaced only for the
		// hrpi_employeelist bill form.
		if (event.getFormShowParameter() instanceof ListShowParameter) {
			ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
			String billFormId = formShowParameter.getBillFormId();
			if ("hrpi_employeelist".equals(billFormId)) {
				String tip = ResManager.loadKDString("人员", "PersonF7DistinctListPlugin_1", "sihc-soebs-formplugin");
				event.getFormShowParameter().setCaption(tip);
			}
		}
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String listModel = (String) formShowParameter.getCustomParam("listmodel");
		IListView view = (IListView) this.getView();
		String billFormId = view.getBillFormId();
		String queryLastOnBrd = (String) formShowParameter.getCustomParam("querylastonbrd");
		// The parent's provider is skipped only when all three hold: the bill form is
		// hrpi_employeequitf7list, listmodel is "search" and querylastonbrd equals
		// "querylastonbrd". A missing custom parameter makes its equals check false, so the
		// parent's provider runs.
		if(!("hrpi_employeequitf7list".equals(billFormId) && "search".equals(listModel) && "querylastonbrd".equals(queryLastOnBrd))) {
			super.beforeCreateListDataProvider(args);
		}
	}

	public void packageData(PackageDataEvent dataEvent) {
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) dataEvent.getSource();
		// The field key is used here, unlike the column key used in PersonDataList.
		String fieldKey = columnDesc.getFieldKey();
		if ("lastworkdate".equals(fieldKey) || "hrpi_empposorgrel.sysenddate".equals(fieldKey)
				|| "hrpi_empposorgrel.lastworkdate".equals(fieldKey) || "hrpi_empentrel.sysenddate".equals(fieldKey) || "hrpi_empentrel.enddate".equals(fieldKey)) {
			Date endDate = dataEvent.getRowData().getDate(fieldKey);
			if (endDate != null) {
				try {
					// An end date on or after the day before the system maximum is shown as a
					// single space; if the check throws, the error is logged and the date is left
					// as formatted.
					if (getMaxDate(endDate)) {
						dataEvent.setFormatValue(" ");
					}
				} catch (Exception e) {
					LOGGER.error("packageEndDataException", e);
				}
			}
		}
	}


	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		super.setFilter(setFilterEvent);
		QFilter filter = this.getCustomFilter();
		// The custom filter is added after the parent's filters, so both sets of conditions apply
		// together.
		setFilterEvent.getQFilters().add(filter);
		boolean lookUp = ((ListShowParameter) this.getView().getFormShowParameter()).isLookUp();
		// Outside lookup mode, the id = 0 condition limits the list to records with id 0.
		if (!lookUp) {
			setFilterEvent.getQFilters().add(new QFilter("id", "=", 0L));
		}

	}

	/**
	 * 判断结束日期是否为系统最大日期或其前一天（及之后）
	 */
	public static boolean getMaxDate(Date endDate) {
		// A null date counts as not open-ended.
		if (endDate == null) {
			return false;
		} else {
			try {
				// The date is formatted and parsed again before the day-level comparisons.
				endDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(endDate));
				// The four checks accept the maximum date, the day before it, and any day that
				// dayAfter puts after either; for example, with maximum date D, D-1 passes through
				// the second dayEquals check, while D-2 fails all four.
				return HRDateTimeUtils.dayAfter(endDate, HRDateTimeUtils.getSysMaxDate()) || HRDateTimeUtils.dayAfter(endDate, HRDateTimeUtils.addDay(HRDateTimeUtils.getSysMaxDate(), -1L)) || HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.getSysMaxDate()) || HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.addDay(HRDateTimeUtils.getSysMaxDate(), -1L));
			} catch (Exception e) {
				LOGGER.error("listGetMaxDateError", e);
				// On any exception the date is treated as an ordinary end date.
				return false;
			}
		}
	}

	/**
	 * 获取自定义过滤条件
	 */
	private QFilter getCustomFilter() {
		// Every bill form gets the current-version, initstatus 2 and datastatus 1 conditions; a
		// bill form that matches no branch gets only these.
		QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
		QFilter initFinishFilter = new QFilter("initstatus", "=", "2");
		QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
		// and adds conditions to currentFilter itself, so the later branches keep extending the
		// same object.
		currentFilter.and(initFinishFilter).and(dataStatusFilter);
		IListView view = (IListView) this.getView();
		String billFormId = view.getBillFormId();
		QFilter businessStatusFilter;
		QFilter cFilter;
		// hrpi_employeef7redlist and soebs_employeef7querylist fall through to the final else,
		// which applies the same conditions as hrpi_empf7redlistvague.
		if (HRStringUtils.equals("hrpi_depempf7querylist", billFormId)) {
			cFilter = new QFilter("otclassify", "=", OTCLASSIFY_1010);
			currentFilter.and(cFilter);
		} else if (!HRStringUtils.equals("hrpi_employeef7redlist", billFormId) && !HRStringUtils.equals("soebs_employeef7querylist", billFormId)) {
			if (HRStringUtils.equals("hrpi_empf7redlistvague", billFormId)) {
				cFilter = new QFilter("businessstatus", "=", "1");
				QFilter lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", "=", "1");
				businessStatusFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", "=", "1");
				businessStatusFilter.and("hrpi_empposorgrel.isprimary", "=", "1");
				// Only labor-relation types in classes 1010 and 1020, on the current primary
				// position record, are kept.
				businessStatusFilter.and("laborreltype.laborreltypecls", "in", new Long[]{1010L, 1020L});
				currentFilter.and(cFilter).and(lastFilter).and(businessStatusFilter);
			} else if (HRStringUtils.equals("hrpi_employeef7querylist", billFormId)) {
				cFilter = new QFilter("businessstatus", "=", "1");
				QFilter lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", "=", "1");
				businessStatusFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", "=", "1");
				// This is like the redlist conditions, but without the primary-position and
				// labor-relation-type restrictions.
				currentFilter.and(cFilter).and(lastFilter).and(businessStatusFilter);
			} else if (HRStringUtils.equals("hrpi_personf7querylist", billFormId)) {
				// The status is checked through hrpi_empentrel, using the ids of the 1010 period
				// category.
				cFilter = new QFilter("hrpi_empentrel.laborrelstatus", "in", LABORREL_STATUS);
				currentFilter.and(cFilter);
			} else if (HRStringUtils.equals("hrpi_deppromemberf7list", billFormId)) {
				cFilter = new QFilter("otclassify", "=", OTCLASSIFY_1020);
				currentFilter.and(cFilter);
			} else if (HRStringUtils.equals("hrpi_employeequitf7list", billFormId)) {
				cFilter = new QFilter("laborrelstatus", "in", LABORREL_STATUS_STP);
				// Quit lookups combine statuses from the 1020 period category with only the latest
				// position record.
				QFilter lastFilter = new QFilter("hrpi_empposorgrel.islatestrecord", "=", "1");
				currentFilter.and(cFilter).and(lastFilter);
			} else if (HRStringUtils.equals("hrpi_employeelist", billFormId)) {
				// hrpi_employeelist only needs the position record to be the current version.
				cFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", "=", "1");
				currentFilter.and(cFilter);
			}
		} else {
			cFilter = new QFilter("businessstatus", "=", "1");
			QFilter lastFilter = new QFilter("hrpi_empposorgrel.businessstatus", "=", "1");
			businessStatusFilter = new QFilter("hrpi_empposorgrel.iscurrentversion", "=", "1");
			businessStatusFilter.and("hrpi_empposorgrel.isprimary", "=", "1");
			businessStatusFilter.and("laborreltype.laborreltypecls", "in", new Long[]{1010L, 1020L});
			// These are the same conditions as the hrpi_empf7redlistvague branch, shared by the
			// two remaining redlist and query bill forms.
			currentFilter.and(cFilter).and(lastFilter).and(businessStatusFilter);
		}

		return currentFilter;
	}
}
