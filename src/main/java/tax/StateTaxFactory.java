package tax;

public final class StateTaxFactory {
	private static final StateTaxFactory instance = new StateTaxFactory();

	private StateTaxFactory() {
	}

	public static StateTaxFactory getInstance() {
		return instance;
	}

	// null when the state's withholding is not supported
	public IStateTaxAgent makeStateTax(String stateCode) {
		return "SC".equalsIgnoreCase(stateCode) ? new StateTaxSC() : null;
	}
}
