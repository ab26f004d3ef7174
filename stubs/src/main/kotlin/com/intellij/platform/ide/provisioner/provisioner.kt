// Stand-in for the IDE provisioner (enterprise configuration handed to the IDE): the services it provisions and the
// company branding. Nothing is provisioned until the launcher or a test registers it.
package com.intellij.platform.ide.provisioner

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.platform.ide.provisioner.endpoint.ServiceEndpoint
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

class ProvisionedServiceConfiguration(val endpoint: ServiceEndpoint?)

sealed interface ProvisionedServiceConfigurationResult {
  sealed interface Success : ProvisionedServiceConfigurationResult {
    class ServiceProvisioned(val configuration: ProvisionedServiceConfiguration) : Success
    object ServiceNotProvisioned : Success
  }

  sealed interface Failure : ProvisionedServiceConfigurationResult {
    val message: String

    class GenericError(override val message: String, val cause: Throwable?) : Failure
    class LoginRequired(override val message: String) : Failure
  }
}

class ProvisionedServiceDescriptor(val id: String, val configurationFlow: Flow<ProvisionedServiceConfigurationResult>)

@Service(Service.Level.APP)
class ProvisionedServiceRegistry {
  private val services = ConcurrentHashMap<String, ProvisionedServiceDescriptor>()

  fun getServiceById(id: String): ProvisionedServiceDescriptor? = services[id]

  fun register(descriptor: ProvisionedServiceDescriptor) { services[descriptor.id] = descriptor }

  companion object {
    fun getInstance(): ProvisionedServiceRegistry = service()
  }
}

class CompanyBrandingInfo(val companyName: String?, val logo: Icon?, val browserUrl: String?)

sealed interface CompanyBranding {
  class Provisioned(val info: CompanyBrandingInfo) : CompanyBranding
  object NotProvisioned : CompanyBranding
  object NotReady : CompanyBranding
}

@Service(Service.Level.APP)
class ProvisionerCompanyBrandingProvider {
  @Volatile
  var currentEnterpriseState: CompanyBranding = CompanyBranding.NotProvisioned

  companion object {
    fun getInstance(): ProvisionerCompanyBrandingProvider = service()
  }
}
