/*
 * Reads and writes a time sheet template as JSON at
 * <workspace>/<company>/Payroll/time_sheet_template.json through a single, lazily created
 * instance. Both path getters build that folder from UserSettings' workspace directory and
 * GLB.COMPANY's name. The reader returns null when the file is missing or Jackson fails, and
 * otherwise validates the template and marks it saved. The writer acts only on a template flagged
 * unsaved, creates the folder first and clears the flag on success.
 */
package timesheet;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import model.GLB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.UserSettings;

public class TimeSheetHelper {
	private static TimeSheetHelper instance = null;
	private static Logger logger = LogManager.getLogger(TimeSheetHelper.class);
	private TimeSheetHelper() {
	}
	public static TimeSheetHelper getInstance() {
		if (instance == null) {
			instance = new TimeSheetHelper();
		}
		return instance;
	}

	public String getTimeSheetTemplateFileName() {
		return UserSettings.getInstance().getWorkspaceDir()
			+ File.separator +
			GLB.COMPANY.getCompanyName() +
			File.separator + "Payroll" +
			File.separator +
			"time_sheet_template.json";
	}
	public String getTimeSheetTemplateDir() {
		return UserSettings.getInstance().getWorkspaceDir()
			+ File.separator +
			GLB.COMPANY.getCompanyName() +
			File.separator + "Payroll";
	}
	/**
	 * check if the file has been created
	 * @return true if the template file exists
	 */
	public boolean isTimeSheetTemplateExist() {
		File	defaultFile = new File(getTimeSheetTemplateFileName());
		return defaultFile.isFile();
	}

	public TimeSheetTemplate readTimeSheetTemplate() {
		if (!isTimeSheetTemplateExist()) {
			return null;
		}
		ObjectMapper mapper = new ObjectMapper();
		// Properties in the file that TimeSheetTemplate lacks are ignored, so a file with extra
		// fields still loads.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			TimeSheetTemplate templ =
						mapper.readValue(new File(getTimeSheetTemplateFileName()),
									TimeSheetTemplate.class);
			// validate
			templ.validateTemplate();
			// A freshly loaded template matches the file, so a save right after a read writes
			// nothing.
			templ.setUnsaved(false);
			return templ;
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
			return null;
		}
	}

	public boolean saveTimeSheetTemplate(TimeSheetTemplate timeSheetTemplate) {
		// A null template and an unchanged one both give false, the same result as a failed write.
		if (timeSheetTemplate == null || !timeSheetTemplate.isUnsaved()) {
			logger.info("Nothing to save - null or unchanged template");
			return false;
		}
		File payDir = new File(getTimeSheetTemplateDir());
		if (!payDir.exists())
			payDir.mkdirs();
		ObjectMapper mapper = new ObjectMapper();
		// On a write failure the error is logged and the unsaved flag stays set, so a later save
		// tries again.
		try {
			mapper.writeValue(new File(getTimeSheetTemplateFileName()), timeSheetTemplate);
			timeSheetTemplate.setUnsaved(false);
			return true;
		} catch (IOException e) {
			logger.error("Error writting time sheet template to file: ", e);
		}
		return false;
	}
}
