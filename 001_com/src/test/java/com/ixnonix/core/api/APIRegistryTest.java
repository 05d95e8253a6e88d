/*
 * Registers mappers for a resource, a business delegate and a backend delegate with the factories
 * of the DBPAPIAbstractFactoryImpl singleton, then looks each API up by its interface and checks
 * the class of the instance returned. The mappers come in three shapes: one implementing
 * DBPAPIMapper directly, one extending the abstract base that implements it, and one extending an
 * unrelated class while implementing it, and the test expects each lookup to succeed. It also
 * registers two resource mappers for one interface to show EXTENSION winning over BASE.
 */
package com.ixnonix.core.api;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ixnonix.core.api.factory.BackendDelegateFactory;
import com.ixnonix.core.api.factory.BusinessDelegateFactory;
import com.ixnonix.core.api.factory.ResourceFactory;
import com.ixnonix.core.api.factory.impl.DBPAPIAbstractFactoryImpl;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class APIRegistryTest {

	/**
	 * The interfaces and classes are empty, since the lookups only check the class of the object
	 * returned.
	 */
	public interface AccountsResource extends Resource {
	}

	public static class BaseAccountsResource implements AccountsResource {
	}

	public static class ExtendedAccountsResource implements AccountsResource {
	}

	public interface AccountsBusinessDelegate extends BusinessDelegate {
	}

	public static class AccountsBusinessDelegateImpl implements AccountsBusinessDelegate {
	}

	public interface AccountsBackendDelegate extends BackendDelegate {
	}

	public static class AccountsBackendDelegateImpl implements AccountsBackendDelegate {
	}

	public static class BaseResourceMapper implements DBPAPIMapper<Resource> {
		@Override
		public Map<Class<? extends Resource>, Class<? extends Resource>> getAPIMappings() {
			return Map.of(AccountsResource.class, BaseAccountsResource.class);
		}
	}

	public static class ExtensionResourceMapper implements DBPAPIMapper<Resource> {
		@Override
		public Map<Class<? extends Resource>, Class<? extends Resource>> getAPIMappings() {
			return Map.of(AccountsResource.class, ExtendedAccountsResource.class);
		}
	}

	/** A base class that applications extend with their mappings. */
	public abstract static class AbstractMapper<T extends DBPAPI> implements DBPAPIMapper<T> {
	}

	public static class BusinessDelegateMapper extends AbstractMapper<BusinessDelegate> {
		@Override
		public Map<Class<? extends BusinessDelegate>, Class<? extends BusinessDelegate>> getAPIMappings() {
			return Map.of(AccountsBusinessDelegate.class, AccountsBusinessDelegateImpl.class);
		}
	}

	/**
	 * A superclass that is not a mapper, so BackendDelegateMapper's DBPAPIMapper type shows only
	 * among its implemented interfaces.
	 */
	public static class Registrations {
	}

	public static class BackendDelegateMapper extends Registrations implements DBPAPIMapper<BackendDelegate> {
		@Override
		public Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> getAPIMappings() {
			return Map.of(AccountsBackendDelegate.class, AccountsBackendDelegateImpl.class);
		}
	}

	@Test
	void findsDelegatesByInterfaceWithMappersExtendingBaseClassesAndExtensionWinsOverBase() {
		// The extension mapper goes in first, so the later BASE registration for the same
		// interface must not replace it.
		DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(ResourceFactory.class)
				.registerResourceMappings(new ExtensionResourceMapper(), APIImplementationTypes.EXTENSION);
		DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(ResourceFactory.class)
				.registerResourceMappings(new BaseResourceMapper(), APIImplementationTypes.BASE);
		DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(BusinessDelegateFactory.class)
				.registerBusinessDelegateMappings(new BusinessDelegateMapper(), APIImplementationTypes.BASE);
		DBPAPIAbstractFactoryImpl.getInstance().getFactoryInstance(BackendDelegateFactory.class)
				.registerBackendDelegateMappings(new BackendDelegateMapper(), APIImplementationTypes.BASE);

		// Lookups go through static methods and name only the interface.
		assertInstanceOf(ExtendedAccountsResource.class, DBPAPIAbstractFactoryImpl.getResource(AccountsResource.class));
		assertInstanceOf(AccountsBusinessDelegateImpl.class, DBPAPIAbstractFactoryImpl.getBusinessDelegate(AccountsBusinessDelegate.class));
		assertInstanceOf(AccountsBackendDelegateImpl.class, DBPAPIAbstractFactoryImpl.getBackendDelegate(AccountsBackendDelegate.class));
	}
}
