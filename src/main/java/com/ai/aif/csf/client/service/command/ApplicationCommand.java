/*
 * Wraps a ServiceCommand in an outer Hystrix command, so the inner per-service call also runs
 * under an application-level breaker, timeout and isolation policy. The builder collects a Hystrix
 * Setter and the inner command, and build() hands both to the constructor. run() simply delegates
 * to the inner command.
 */
package com.ai.aif.csf.client.service.command;

import com.ai.aif.csf.client.service.stub.ResponseHandler.ResponseHolder;
import com.ai.aif.csf.common.utils.Args;
import com.netflix.hystrix.HystrixCommand;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApplicationCommand extends HystrixCommand<ResponseHolder> {
    
    private static transient Log LOGGER = LogFactory.getLog(ApplicationCommand.class);
    
    private final ServiceCommand serviceCommand;
    
    /**
     * Args.notNull guards the inner command because run() dereferences it on every execution; the
     * setter is checked only by the builder.
     */
    protected ApplicationCommand(Setter setter, ServiceCommand serviceCmd) {
        super(setter);
        
        Args.notNull(serviceCmd, "ServiceCommand");

        serviceCommand = serviceCmd;
    }

   
    @Override
    protected ResponseHolder run() throws Exception {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("执行" + commandKey.name() + "的线程是" + Thread.currentThread().getName());
        }
        // execute() runs the inner command synchronously on this command's thread, so an inner
        // failure or an open inner breaker surfaces as an exception of this outer run and is
        // counted by both breakers.
        return serviceCommand.execute();
    }

    public ServiceCommand getServiceCommand() {
        return serviceCommand;
    }

    public static class ApplicationCommandBuilder {
        private Setter setter;
        private ServiceCommand serviceCmd;

        public ApplicationCommandBuilder withSetter(Setter setter) {
            Args.notNull(setter, "ApplicationCommandBuilder setter");
            
            this.setter = setter;
            return this;
        }
        
        public ApplicationCommandBuilder withServiceCommand(ServiceCommand serviceCmd) {
            Args.notNull(serviceCmd, "ApplicationCommandBuilder serviceCmd");
            
            this.serviceCmd = serviceCmd;
            return this;
        }
        

        /**
         * Neither field is checked here, so a missing withServiceCommand call hits the
         * constructor's null check and a missing setter goes straight to HystrixCommand.
         */
        public ApplicationCommand build() {

            return new ApplicationCommand(setter, serviceCmd);
        }
    }
}
