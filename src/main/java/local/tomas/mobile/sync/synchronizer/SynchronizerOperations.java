/*
 * Named operations, each of which delegates to one or two Synchronizer calls. OperationBase runs
 * the operation once when the params name a partner type. When no type is named, it runs once per
 * type the factory reports for the partner, each time on a clone of the params with the type
 * filled in.
 */
package local.tomas.mobile.sync.synchronizer;

import local.tomas.mobile.sync.SyncException;

public class SynchronizerOperations {

	private SynchronizerOperations() {
	}

	private static abstract class OperationBase implements SynchronizerOperation {

		protected abstract void runOne(Synchronizer synchronizer,
				PartnerConfigurationFactory confFactory, SynchronizationParams params)
				throws SyncException;

		public void run(Synchronizer synchronizer, PartnerConfigurationFactory confFactory,
				SynchronizationParams params) throws SyncException {
			if (params.getPartnerType() != null) {
				runOne(synchronizer, confFactory, params);
			} else {
				// Cloning keeps the caller's params with a null type. The same clone is reused,
				// and its type is overwritten on each pass, so two reported types give two runOne
				// calls. If no types are reported, nothing runs.
				SynchronizationParams p = (SynchronizationParams) params.clone();
				for (String type : confFactory.getTypes(params.getPartnerName())) {
					p.setPartnerType(type);
					runOne(synchronizer, confFactory, p);
				}
			}
		}
	}

	public static final SynchronizerOperation synchronize = new OperationBase() {
		@Override
		protected void runOne(Synchronizer synchronizer, PartnerConfigurationFactory confFactory,
				SynchronizationParams params) throws SyncException {
			synchronizer.synchronize(confFactory, params);
		}
	};

	public static final SynchronizerOperation run = new OperationBase() {
		@Override
		protected void runOne(Synchronizer synchronizer, PartnerConfigurationFactory confFactory,
				SynchronizationParams params) throws SyncException {
			synchronizer.run(confFactory, params);
		}
	};

	public static final SynchronizerOperation clearDesktop = new OperationBase() {
		@Override
		protected void runOne(Synchronizer synchronizer, PartnerConfigurationFactory confFactory,
				SynchronizationParams params) throws SyncException {
			synchronizer.clearDesktop(confFactory, params);
		}
	};

	public static final SynchronizerOperation clearMobile = new OperationBase() {
		@Override
		protected void runOne(Synchronizer synchronizer, PartnerConfigurationFactory confFactory,
				SynchronizationParams params) throws SyncException {
			synchronizer.clearMobile(confFactory, params);
		}
	};

	/**
	 * Clears the desktop before calling sync2desktop, so the desktop is emptied before it is
	 * refilled.
	 */
	public static final SynchronizerOperation toDesktop = new OperationBase() {
		@Override
		protected void runOne(Synchronizer synchronizer, PartnerConfigurationFactory confFactory,
				SynchronizationParams params) throws SyncException {
			synchronizer.clearDesktop(confFactory, params);
			synchronizer.sync2desktop(confFactory, params);
		}
	};

	/**
	 * Mirrors toDesktop: clears the mobile, then calls sync2mobile.
	 */
	public static final SynchronizerOperation toMobile = new OperationBase() {
		@Override
		protected void runOne(Synchronizer synchronizer, PartnerConfigurationFactory confFactory,
				SynchronizationParams params) throws SyncException {
			synchronizer.clearMobile(confFactory, params);
			synchronizer.sync2mobile(confFactory, params);
		}
	};

}
