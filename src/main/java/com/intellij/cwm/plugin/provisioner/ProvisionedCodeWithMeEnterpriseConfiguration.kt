/*
 * Publishes this plugin's enterprise provisioning state as a StateFlow that starts at Loading and
 * is updated by a coroutine launched from init. The coroutine looks up the "CWM" descriptor in the
 * provisioned service registry and turns each configuration result into Enterprise (with its
 * endpoint), Public or Disabled (with a user-facing message). If there is no descriptor, it emits
 * Public once. Company name, logo and browser URL are read from the current company branding on
 * every access. Name and URL fall back to a JSON file whose path is given by a system property and
 * which is parsed lazily.
 */
package com.intellij.cwm.plugin.provisioner

import com.intellij.cwm.plugin.options.CodeWithMeEnterpriseConfiguration
import com.intellij.cwm.plugin.options.CodeWithMeProvisionerState
import com.intellij.platform.ide.provisioner.CompanyBranding
import com.intellij.platform.ide.provisioner.ProvisionedServiceConfigurationResult
import com.intellij.platform.ide.provisioner.ProvisionedServiceRegistry
import com.intellij.platform.ide.provisioner.ProvisionerCompanyBrandingProvider
import java.io.File
import java.io.IOException
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.io.readText

/**
 * Based on JBIDES plugin about provisioned server configurations
 */
class ProvisionedCodeWithMeEnterpriseConfiguration(coroutineScope: CoroutineScope) : CodeWithMeEnterpriseConfiguration {
    /**
     * TODO Should be removed after implementation of EnterpriseStateProvider
     */
    @Deprecated("Should be removed after implementation of EnterpriseStateProvider")
    private val jsonConfig: Lazy<JsonObject?> = lazy {
        // If the property is unset, the whole chain yields null, and that null is cached like any
        // other lazy result.
        System.getProperty("jetbrains.tbe.trust")
            ?.let { fileName ->
                try {
                    File(fileName).readText()
                } catch (e: IOException) {
                    // An IOException makes the lazy value null. A JSON parse error is not caught
                    // here: it reaches the getters, which catch it, and since Lazy does not cache
                    // an exception, the file is read again on the next access.
                    return@lazy null
                }
            }
            ?.let { Json.parseToJsonElement(it) as? JsonObject }
    }

    /**
     * Holds Loading until the launched coroutine emits. It is internal, so code in the same module
     * can push states into it directly.
     */
    internal val enterpriseConfigurationFlow = MutableStateFlow<CodeWithMeProvisionerState>(CodeWithMeProvisionerState.Loading)
    override val enterpriseConfiguration: StateFlow<CodeWithMeProvisionerState> = enterpriseConfigurationFlow

    init {
        // The work runs asynchronously, so readers can see Loading first. The coroutine stays
        // suspended in collect for as long as the given scope lives.
        coroutineScope.launch {
            val serviceDescriptorRegistry = ProvisionedServiceRegistry.getInstance()
            // With no descriptor, Public is emitted once and the coroutine ends, so no later
            // updates follow.
            val serviceDescriptor = serviceDescriptorRegistry.getServiceById("CWM")
            if (serviceDescriptor == null) {
                logger.info("No JBIDES plugin found. Using public/self-configured CWM.")
                enterpriseConfigurationFlow.emit(CodeWithMeProvisionerState.Public)
                return@launch
            }
            // Each result replaces the previous state, so the flow reflects the latest
            // configuration.
            serviceDescriptor.configurationFlow.collect { configurationResult ->
                val cwmState = when (configurationResult) {
                    is ProvisionedServiceConfigurationResult.Success.ServiceProvisioned -> {
                        logger.info("New Code With Me Enterprise state: Service provisioned")
                        val serviceConfiguration = configurationResult.configuration
                        // A provisioned result without an endpoint becomes Disabled rather than
                        // Public, which keeps the feature blocked until a later result carries an
                        // endpoint.
                        serviceConfiguration.endpoint
                            ?.let { endpoint ->
                                logger.info("CWM service endpoint resolved: ${endpoint.serverUrl}")
                                CodeWithMeProvisionerState.Enterprise(EnterpriseServiceEndpointImpl(endpoint))
                            } ?: run {
                            logger.warn("CWM service endpoint is null. Blocking CWM until not resolved")
                            CodeWithMeProvisionerState.Disabled("Code With Me service endpoint is not resolved. Please contact your system administrator.")
                        }
                    }

                    is ProvisionedServiceConfigurationResult.Success.ServiceNotProvisioned -> {
                        logger.info("New Code With Me Enterprise state: Service NOT provisioned")
                        CodeWithMeProvisionerState.Public
                    }

                    is ProvisionedServiceConfigurationResult.Failure -> {
                        // Both failure kinds become Disabled with the result's message appended.
                        // For example, LoginRequired with message "x" gives text ending in "try
                        // again. x".
                        val errorMessage = when (configurationResult) {
                            is ProvisionedServiceConfigurationResult.Failure.GenericError -> {
                                logger.warn("Generic error happened during configuring: ${configurationResult.message}", configurationResult.cause)
                                "Failed to obtain server configuration. Please contact your system administrator. ${configurationResult.message}"
                            }

                            is ProvisionedServiceConfigurationResult.Failure.LoginRequired -> {
                                logger.warn("Login error happened during configuring: ${configurationResult.message}")
                                "Failed to obtain server configuration. Please login in IDE/Toolbox App and try again. ${configurationResult.message}"
                            }
                        }
                        CodeWithMeProvisionerState.Disabled(errorMessage)
                    }
                }

                // MutableStateFlow compares values for equality, so emitting a state equal to the
                // current one does not notify collectors.
                enterpriseConfigurationFlow.emit(cwmState)
            }
        }
    }

    /**
     * Computed on every access: provisioned branding wins, otherwise the file's "companyName" is
     * used, and any exception yields null.
     */
    override val companyName: String? get() = when (val enterpriseState = ProvisionerCompanyBrandingProvider.getInstance().currentEnterpriseState) {
        is CompanyBranding.Provisioned -> enterpriseState.info.companyName
        is CompanyBranding.NotProvisioned, CompanyBranding.NotReady -> {
            try {
                // A non-primitive value such as an object becomes null through the safe cast. A
                // JSON null is a JsonPrimitive whose content is the string "null".
                jsonConfig.value?.get("companyName")
                    ?.let { companyName -> (companyName as? JsonPrimitive)?.content }
            } catch (e: Exception) {
                logger.warn("Failed to parse company name", e)
                null
            }
        }
    }

    /**
     * There is no file fallback here: only provisioned branding supplies a logo.
     */
    override val logo: Icon? get() = when (val enterpriseState = ProvisionerCompanyBrandingProvider.getInstance().currentEnterpriseState) {
        is CompanyBranding.Provisioned -> enterpriseState.info.logo
        is CompanyBranding.NotProvisioned, CompanyBranding.NotReady -> null
    }

    /**
     * Same lookup order as companyName, but for the "browserUrl" key.
     */
    override val browserUrl: String? get() = when (val enterpriseState = ProvisionerCompanyBrandingProvider.getInstance().currentEnterpriseState) {
        is CompanyBranding.Provisioned -> enterpriseState.info.browserUrl
        is CompanyBranding.NotProvisioned, CompanyBranding.NotReady -> {
            try {
                jsonConfig.value?.get("browserUrl")
                    ?.let { browserUrl -> (browserUrl as? JsonPrimitive)?.content }
            } catch (e: Exception) {
                logger.warn("Failed to parse browser url", e)
                null
            }
        }
    }
}
