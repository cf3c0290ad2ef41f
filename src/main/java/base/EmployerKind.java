package base;

import java.util.ArrayList;
import java.util.List;

// Kind of employer (SSA EFW2 RE record): F federal, S state/local, T tax-exempt, Y state/local tax-exempt, N none apply.
public enum EmployerKind {
	F("Federal Government"), S("State and Local Government"), T("Tax Exempt Employer"), Y("State and Local Tax Exempt Employer"), N("None Apply");

	public final String desc;

	EmployerKind(String desc) {
		this.desc = desc;
	}

	public static List<String> getDescriptions() {
		List<String> list = new ArrayList<>();
		for (EmployerKind e : values()) {
			list.add(e.desc);
		}
		return list;
	}
}
