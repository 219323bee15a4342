/*
 * Starts the Spring application in one of two ways, chosen by the first command-line argument. The
 * value "server" does a plain run. Anything else turns headless mode off, runs the context, then
 * requests the AppAmonFrame bean on the Swing event thread.
 */
package com.lannerix.appamon;

import com.lannerix.appamon.client.view.AppAmonFrame;

import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class AppamonApplication {
	private static final Logger log = LoggerFactory.getLogger(AppamonApplication.class);

	public static void main(String[] args) {
		// With no arguments the mode stays "default", which takes the desktop branch below.
		String mode = "default";
		if ( args != null && args.length > 0){
			mode = args[0];
		}
		log.info("AppAmon, java version=" + System.getProperty("java.version") + " using mode:" + mode);
		if ( mode.equalsIgnoreCase("server")){
			SpringApplication.run(AppamonApplication.class, args);
		} else {
			// headless(false) is needed so Swing components can be created from this context.
			ConfigurableApplicationContext ctx = new SpringApplicationBuilder(AppamonApplication.class)
					.headless(false)
					.run(args);
			EventQueue.invokeLater(() -> {
				ctx.getBean(AppAmonFrame.class);
			});
		}
	}

}
