/*
 * Turns on Spring MVC, scans com.weldabex.framework for components, and declares six framework
 * objects as beans built with their no-argument constructors, plus a view resolver that maps
 * classpath: view names to JSP paths under the application's classes directory.
 */
package com.weldabex.framework;

import com.weldabex.framework.manager.DomainEngineFactory;
import com.weldabex.framework.protocol.ProtocolRegistry;
import com.weldabex.framework.rest.RestServiceRegistry;
import com.weldabex.framework.rest.parser.ParameterParserRegistry;
import com.weldabex.framework.rest.processor.ResponseProcessorRegistry;
import com.weldabex.framework.rest.support.DefaultFetcherFactory;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * 框架的 Spring 配置：注册表与工厂在此注册为 Bean，解析器、响应处理器、Rest 服务与缓存配置由扫描得到。
 */
@Configuration("fw.frameworkConfig")
@EnableWebMvc
@ComponentScan("com.weldabex.framework")
public class FrameworkConfig {

	@Bean
	ProtocolRegistry protocolRegistry() {
		return new ProtocolRegistry();
	}

	@Bean
	RestServiceRegistry restServiceRegistry() {
		return new RestServiceRegistry();
	}

	@Bean
	ParameterParserRegistry parameterParserRegistry() {
		return new ParameterParserRegistry();
	}

	@Bean
	ResponseProcessorRegistry responseProcessorRegistry() {
		return new ResponseProcessorRegistry();
	}

	@Bean
	DomainEngineFactory domainEngineFactory() {
		return new DomainEngineFactory();
	}

	@Bean
	DefaultFetcherFactory defaultFetcherFactory() {
		return new DefaultFetcherFactory();
	}

	/** The view classpath:&lt;path&gt; forwards to the JSP at &lt;path&gt; among the application's classes. */
	@Bean
	ViewResolver classpathViewResolver() {
		return new InternalResourceViewResolver() {
			@Override
			protected View createView(String viewName, Locale locale) throws Exception {
				// "classpath:" is 10 characters, so classpath:/views/a.jsp loses its prefix and
				// leading slash, becomes views/a.jsp, and forwards to
				// /WEB-INF/classes/views/a.jsp; any other name passes through unchanged, and with
				// no prefix or suffix set the name is used as the resource path.
				return super.createView(viewName.startsWith("classpath:")
						? "/WEB-INF/classes/" + StringUtils.removeStart(viewName.substring(10), "/") : viewName, locale);
			}
		};
	}
}
